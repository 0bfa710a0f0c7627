/*
 * Emulates view transform properties on platforms flagged as legacy. It attaches a zero-duration,
 * fill-after Animation to a view and rebuilds the view's matrix and alpha each time it is drawn. A
 * weak map caches one instance per view, and get reuses that instance only while it is still the
 * view's current animation. Setters that move the view capture the old bounds, change the field,
 * and then invalidate the parent over the union of old and new transformed bounds. applyTransform
 * builds one matrix from rotation about the pivot, then scale about the pivot, then translation,
 * and that matrix serves both drawing and bound computation.
 */
package app.viewcompat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewPropertyAnimation extends Animation
{
    /**
     * Scratch matrix for computeBounds, kept apart from the Transformation matrix used for
     * drawing.
     */
    public final Matrix matrix;
    /**
     * Transformed rectangle in parent coordinates, saved by captureBounds before a change;
     * dirtyRect is the scratch rectangle for the new bounds.
     */
    public final RectF bounds;
    public final RectF dirtyRect;
    /**
     * Weak so the animation does not keep the view alive; each method does nothing once the view
     * has been collected.
     */
    public final WeakReference<View> viewRef;
    public final Camera camera;
    public static final WeakHashMap<View, ViewPropertyAnimation> animators;
    public float alpha;
    /**
     * While false, the pivot is the view's centre, worked out from the current size on every
     * transform.
     */
    public boolean pivotSet;
    public float pivotX;
    public float pivotY;
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
    public float rotationX;
    public float rotationY;
    public float rotation;


    // True on platform versions whose views lack the transform properties
    public static final boolean legacy;

    static
    {
        legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        animators = new WeakHashMap<>();
    }

    public ViewPropertyAnimation(View view)
    {
        matrix = new Matrix();
        bounds = new RectF();
        dirtyRect = new RectF();
        rotationX = 0.0f;
        rotationY = 0.0f;
        rotation = 0.0f;
        camera = new Camera();
        alpha = 1.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;

        // Zero duration with fill-after makes the transformation apply at once and keep applying
        // after the animation ends.
        setDuration(0L);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    // Reuses the animation attached to the view, or attaches a new one
    public static ViewPropertyAnimation get(View view)
    {
        ViewPropertyAnimation animation = animators.get(view);
        // A cached instance that is no longer the view's animation has been replaced by another,
        // so a fresh one is attached and cached in its place.
        if (animation == null || animation != view.getAnimation())
        {
            animation = new ViewPropertyAnimation(view);
            animators.put(view, animation);
        }

        return animation;
    }

    public float getY() {
        View view = viewRef.get();
        // Top plus translationY, or 0 once the view is gone.
        return view == null ? 0 : view.getTop() + translationY;
    }

    public final void applyTransform(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // Example: a 200x100 view with no pivot set uses the pivot (100, 50).
        float pivotX = this.pivotSet ? this.pivotX : width / 2;
        float pivotY = this.pivotSet ? this.pivotY : height / 2;
        if (rotationX != 0 || rotationY != 0 || rotation != 0) {
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotation);
            camera.getMatrix(matrix);
            camera.restore();
            // The camera rotates about the origin; shifting by minus the pivot before and plus the
            // pivot after makes the pivot the centre of rotation.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // Keeps the pivot fixed: with width 200, pivot 100 and scaleX 1.5, postScale moves x
            // 100 to 150, and the shift of (300-200)*(-0.5) = -50 brings it back to 100.
            float sx = -(pivotX / width);
            float sy = -(pivotY / height);
            matrix.postTranslate((scaleX * width - width) * sx, (scaleY * height - height) * sy);
        }
        // Translation comes last, so it is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            // Alpha is applied through the Transformation, not the view's own alpha.
            t.setAlpha(alpha);
            applyTransform(t.getMatrix(), view);
        }
    }

    // Invalidates the union of the previous and the current transformed bounds in the parent
    public final void invalidateBounds() {
        View view = viewRef.get();
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null) {
                // New bounds go into dirtyRect and are then unioned with the bounds captured
                // before the change, so both the old and the new area are redrawn.
                computeBounds(dirtyRect, view);
                dirtyRect.union(bounds);
                // floor and ceil round outward so that partly covered edge pixels are included.
                parent.invalidate((int) Math.floor(dirtyRect.left), (int) Math.floor(dirtyRect.top),
                        (int) Math.ceil(dirtyRect.right), (int) Math.ceil(dirtyRect.bottom));
            }
        }
    }

    public final void computeBounds(RectF bounds, View view) {
        // Starts from the view's own rectangle in local coordinates; it is mapped through the
        // transform and then offset by left and top into parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        // Reset first, because without a rotation applyTransform only post-concatenates onto the
        // matrix, and earlier results would pile up.
        matrix.reset();
        applyTransform(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Orders left before right and top before bottom, for example under a negative scale, so
        // union and invalidate get a well-formed rectangle.
        if (bounds.right < bounds.left) {
            float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    public final void captureBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    public void setAlpha(float alpha) {
        // Changing alpha does not move the bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null)
                view.invalidate();
        }
    }

    public void setPivotX(float pivotX) {
        // The first call always applies even when the value is equal, because pivotSet was false.
        // It also makes pivotY active: setting pivotX to 10 on a 200x100 view moves the pivot from
        // (100, 50) to (10, 0).
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            this.pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }
    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            this.pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }
    public void setTranslationX(float translationX) {
        // Redraws only on a real change, capturing the old bounds first in the same order as the
        // other transform setters.
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }
}
