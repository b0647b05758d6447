package app.model;

/**
 * One notice from the server: its text, shown as a title, and the page it links to.
 */
public class MenuItem {

    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
