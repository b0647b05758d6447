/*
 * Wraps another drawable and paints a soft rounded-rectangle shadow around it in the Material
 * library's FAB shadow colors. Size, radius and bounds changes only set a dirty flag; the next
 * draw insets the content, rebuilds the quarter-ring corner path and its gradients, paints four
 * corners and the edges between them, then draws the content on top. getPadding reports the room
 * the shadow needs.
 */
package app.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.content.ContextCompat;

import com.google.android.material.R;

public class ShadowDrawable extends DrawableWrapper {
    /**
     * (1 - cos 45°) × radius is how far a rounded corner's arc midpoint lies inside the square
     * corner along each axis; radius 10 gives about 2.93.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45.0d));
    final Paint cornerPaint;
    float cornerRadius;
    private final int endColor;
    final Paint edgePaint;
    private final int midColor;
    private final int startColor;

    Path shadowPath;
    private float rotation;
    float shadowSize;
    float maxShadowSize;
    final RectF bounds;
    private boolean dirty = true;
    /**
     * How far the shadow reaches out from the corner arc: 1.5 × shadowSize, rounded.
     */
    float shadowOffset;
    private boolean showShadow = true;

    /**
     * setShadowSize runs last because it normalizes the sizes and derives shadowOffset; since both
     * fields start at zero it returns early when the sizes round to zero, leaving dirty true from
     * its initializer.
     */
    public ShadowDrawable(Context context, Drawable content, float radius, float shadowSize, float maxShadowSize) {
        super(content);
        this.startColor = ContextCompat.getColor(context, R.color.design_fab_shadow_start_color);
        this.midColor = ContextCompat.getColor(context, R.color.design_fab_shadow_mid_color);
        this.endColor = ContextCompat.getColor(context, R.color.design_fab_shadow_end_color);
        this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.cornerRadius = (float) Math.round(radius);
        this.bounds = new RectF();
        this.edgePaint = new Paint(this.cornerPaint);
        this.edgePaint.setAntiAlias(false);
        setShadowSize(shadowSize, maxShadowSize);
    }

    private void updateBounds(Rect rect) {
        // The content is inset by maxShadowSize left and right but 1.5 times that top and bottom,
        // matching the padding methods; a 100×100 rect with maxShadowSize 8 gives content from
        // 8,12 to 92,88.
        float verticalOffset = this.maxShadowSize * 1.5f;
        this.bounds.set(((float) rect.left) + this.maxShadowSize, ((float) rect.top) + verticalOffset, ((float) rect.right) - this.maxShadowSize, ((float) rect.bottom) - verticalOffset);
        getWrappedDrawable().setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
        buildShadowPath();
    }

    private void buildShadowPath() {
        float left = -this.cornerRadius;
        float top = -this.cornerRadius;
        RectF outerBounds = new RectF(left, top, this.cornerRadius, this.cornerRadius);
        RectF innerBounds = new RectF(outerBounds);
        // A negative inset grows the rectangle, so innerBounds is the larger circle, of radius
        // cornerRadius + shadowOffset.
        innerBounds.inset(-this.shadowOffset, -this.shadowOffset);
        if (this.shadowPath == null) {
            this.shadowPath = new Path();
        } else {
            this.shadowPath.reset();
        }
        this.shadowPath.setFillType(Path.FillType.EVEN_ODD);
        // The path runs out along the left axis, round the larger arc from 180° to 270° and back
        // along the smaller arc, closing a quarter ring whose hole stays unpainted.
        this.shadowPath.moveTo(-this.cornerRadius, 0.0f);
        this.shadowPath.rLineTo(-this.shadowOffset, 0.0f);
        this.shadowPath.arcTo(innerBounds, 180.0f, 90.0f, false);
        this.shadowPath.arcTo(outerBounds, 270.0f, -90.0f, false);
        this.shadowPath.close();
        float shadowRadius = -innerBounds.top;
        // RadialGradient needs a positive radius, so the corner shader is skipped when radius and
        // offset are both zero.
        if (shadowRadius > 0.0f) {
            // Clear inside the arc, startColor at the arc, midColor halfway, endColor at the
            // ring's edge; radius 10 and offset 12 give stops 0, 0.455, 0.727 and 1.
            float startRatio = this.cornerRadius / shadowRadius;
            float midRatio = startRatio + ((1.0f - startRatio) / 2.0f);
            this.cornerPaint.setShader(new RadialGradient(0.0f, 0.0f, shadowRadius, new int[]{0, this.startColor, this.midColor, this.endColor}, new float[]{0.0f, startRatio, midRatio, 1.0f}, Shader.TileMode.CLAMP));
        }
        // Edge strips fade the same colors from y = -cornerRadius out to -(cornerRadius +
        // shadowOffset), lining up with the corner rings drawn in the same frame.
        this.edgePaint.setShader(new LinearGradient(0.0f, outerBounds.top, 0.0f, innerBounds.top, new int[]{this.startColor, this.midColor, this.endColor}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        this.edgePaint.setAntiAlias(false);
    }

    /**
     * maxShadowSize 8 and radius 10 give about 10.93 with corners, 8 without.
     */
    public static float computeHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (((1.0d - COS_45) * ((double) cornerRadius)) + ((double) maxShadowSize)) : maxShadowSize;
    }

    /**
     * Uses 1.5 × maxShadowSize to match updateBounds; 8 and 10 give about 14.93, or 12 without
     * corners.
     */
    public static float computeVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) ((maxShadowSize * 1.5f) + ((1.0d - COS_45) * ((double) cornerRadius))) : maxShadowSize * 1.5f;
    }

    private void drawShadow(Canvas canvas) {
        int rotateSaved = canvas.save();
        canvas.rotate(this.rotation, this.bounds.centerX(), this.bounds.centerY());
        float inset = this.cornerRadius;
        float edgeShadowTop = -inset - this.shadowOffset;
        float doubleInset = inset * 2.0f;
        // Edges are drawn only when a side is longer than two corner radii; otherwise the corners
        // meet.
        boolean drawHorizontalEdges = this.bounds.width() - doubleInset > 0.0f;
        boolean drawVerticalEdges = this.bounds.height() - doubleInset > 0.0f;
        // Corners are shrunk per side: horizontally r/(0.5s + r), at the top r/(0.75s + r), at the
        // bottom r/r, which is 1 for a nonzero radius; radius 10 and size 8 give about 0.714,
        // 0.625 and 1, so the shadow reaches least far at the top.
        float size = this.shadowSize;
        // scale factors applied to the corner path
        float hShadow = inset / (size - 0.5f * size + inset);
        float topVShadow = inset / (size - 0.25f * size + inset);
        float bottomVShadow = inset / (size - size * 1.0f + inset);

        // top-left corner and top edge
        int saved = canvas.save();
        // Each block moves the origin to one corner's arc center, scales, and rotates the shared
        // top-left path into place; restoreToCount undoes all of it before the next corner.
        canvas.translate(this.bounds.left + inset, this.bounds.top + inset);
        canvas.scale(hShadow, topVShadow);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawHorizontalEdges) {
            // Undoing the horizontal scale keeps the strip's true length, while the vertical scale
            // stays and thins it like the corner.
            canvas.scale(1.0f / hShadow, 1.0f);
            canvas.drawRect(0.0f, edgeShadowTop, this.bounds.width() - doubleInset, -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(saved);

        // bottom-right corner and bottom edge
        saved = canvas.save();
        canvas.translate(this.bounds.right - inset, this.bounds.bottom - inset);
        canvas.scale(hShadow, bottomVShadow);
        canvas.rotate(180.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0f / hShadow, 1.0f);
            // This strip ends at -r + shadowOffset instead of -r, reaching shadowOffset further in
            // under the content.
            canvas.drawRect(0.0f, edgeShadowTop, this.bounds.width() - doubleInset, -this.cornerRadius + this.shadowOffset, this.edgePaint);
        }
        canvas.restoreToCount(saved);

        // bottom-left corner and left edge
        saved = canvas.save();
        canvas.translate(this.bounds.left + inset, this.bounds.bottom - inset);
        canvas.scale(hShadow, bottomVShadow);
        // After turning 270° the local x axis runs along the left side, so the strip's length is
        // the content height and the scale undone is the vertical one.
        canvas.rotate(270.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1.0f / bottomVShadow, 1.0f);
            canvas.drawRect(0.0f, edgeShadowTop, this.bounds.height() - doubleInset, -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(saved);

        // top-right corner and right edge
        saved = canvas.save();
        canvas.translate(this.bounds.right - inset, this.bounds.top + inset);
        canvas.scale(hShadow, topVShadow);
        canvas.rotate(90.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1.0f / topVShadow, 1.0f);
            canvas.drawRect(0.0f, edgeShadowTop, this.bounds.height() - doubleInset, -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(saved);
        canvas.restoreToCount(rotateSaved);
    }

    private static int toEven(float value) {
        // Rounds, then lowers an odd result by one: 7.4 gives 6 and 8.6 gives 8; only non-negative
        // input reaches it.
        int i = Math.round(value);
        if (i % 2 == 1) {
            return i - 1;
        }
        return i;
    }

    public void draw(Canvas canvas) {
        // The shadow is drawn before super.draw so the content covers it.
        if (this.dirty) {
            updateBounds(getBounds());
            this.dirty = false;
        }
        drawShadow(canvas);
        super.draw(canvas);
    }

    public boolean getPadding(Rect padding) {
        // Rounded up to whole pixels; maxShadowSize 8 and radius 10 give 11 left and right and 15
        // top and bottom.
        int vOffset = (int) Math.ceil((double) computeVerticalPadding(this.maxShadowSize, this.cornerRadius, this.showShadow));
        int hOffset = (int) Math.ceil((double) computeHorizontalPadding(this.maxShadowSize, this.cornerRadius, this.showShadow));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    public float getShadowSize() {
        return this.shadowSize;
    }

    /**
     * Only getPadding reads this flag, dropping the corner term when it is false.
     */
    public void setShowShadow(boolean flag) {
        this.showShadow = flag;
        invalidateSelf();
    }

    public final void setRotation(float rotation) {
        // Rotation is applied at draw time, so a change needs a redraw but no rebuild.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }
    }

    public void setCornerRadius(float size) {
        this.cornerRadius = (float) Math.round(size);
        this.dirty = true;
        invalidateSelf();
    }

    public void setShadowSize(float shadowSize, float maxShadowSize) {
        if (shadowSize < 0.0f || maxShadowSize < 0.0f) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        float evenShadowSize = (float) toEven(shadowSize);
        float evenMaxShadowSize = (float) toEven(maxShadowSize);
        // The shadow may not exceed the maximum: 9 and 6 become 8 and 6, then 6 and 6.
        if (evenShadowSize > evenMaxShadowSize) {
            evenShadowSize = evenMaxShadowSize;
        }
        if (this.shadowSize == evenShadowSize && this.maxShadowSize == evenMaxShadowSize) {
            return;
        }
        this.shadowSize = evenShadowSize;
        this.maxShadowSize = evenMaxShadowSize;
        this.shadowOffset = (float) Math.round(1.5f * evenShadowSize);
        this.dirty = true;
        invalidateSelf();
    }

    protected void onBoundsChange(Rect rect) {
        // The wrapped drawable's bounds are set from this rect, inset, by updateBounds on the next
        // draw.
        this.dirty = true;
    }

    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.cornerPaint.setAlpha(alpha);
        this.edgePaint.setAlpha(alpha);
    }

    public int getOpacity() {
        // The corner gradient starts at color 0, which is fully transparent, so the drawable
        // reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
