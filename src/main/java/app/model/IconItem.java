/*
 * Display item pairing a drawable icon with a title and a subtitle; a plain holder whose fields
 * start null and are set and read only through accessors.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class IconItem {

    private Drawable icon;
    private String title;
    private String subtitle;

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setHint(String hint) {
    }

}
