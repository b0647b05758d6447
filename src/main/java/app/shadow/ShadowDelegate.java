/*
 * Declares four host operations: report corner radius and readiness, take a background drawable,
 * set insets.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowDelegate {
    float getCornerRadius();

    boolean isReady();

    void setBackground(Drawable drawable);

    void setInsets(int left, int top, int right, int bottom);
}
