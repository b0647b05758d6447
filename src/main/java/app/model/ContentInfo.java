/*
 * Mutable bean of six string fields describing one content entry: code, title, label, type, date
 * and url. The date is kept as text rather than a Date, so no parsing happens here; every field
 * starts null and each setter stores its value unchecked.
 */
package app.model;

public class ContentInfo {

    private String code;
    private String date;
    private String label;
    private String title;
    private String type;
    private String url;

    public String getUrl() {
        return this.url;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDate() {
        return this.date;
    }

    public String getCode() {
        return this.code;
    }

    public String getType() {
        return this.type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

}
