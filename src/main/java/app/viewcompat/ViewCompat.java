/*
 * Sets alpha, pivot, rotation, scale and horizontal translation on a view in one of two ways,
 * chosen by ViewPropertyAnimation.legacy. Otherwise each call goes straight to the View setter. On
 * legacy platforms the value is stored on the view's ViewPropertyAnimation, which applies it while
 * drawing. For rotation, rotationY, scale and translationX the legacy path does the work inline.
 * It returns early when the value is unchanged, captures the current transformed bounds, stores
 * the new value, and then invalidates the union of old and new bounds.
 */
package app.viewcompat;

import android.view.View;

import app.viewcompat.animation.ViewPropertyAnimation;

public final class ViewCompat
{
    public static void setAlpha(View view, float alpha)
    {
        if (ViewPropertyAnimation.legacy)
        {
            // Alpha goes through the animation's setter, which only invalidates the view itself
            // because alpha leaves the bounds unchanged.
            ViewPropertyAnimation.get(view).setAlpha(alpha);
        }
        else
        {
            view.setAlpha(alpha);
        }
    }

    public static void setPivotX(View view, float pivotX)
    {
        if (ViewPropertyAnimation.legacy)
        {
            // The animation's pivot setters also set pivotSet, which replaces the default centre
            // pivot for both axes.
            ViewPropertyAnimation.get(view).setPivotX(pivotX);
        }
        else
        {
            view.setPivotX(pivotX);
        }
    }

    public static void setPivotY(View view, float pivotY)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation.get(view).setPivotY(pivotY);
        }
        else
        {
            view.setPivotY(pivotY);
        }
    }

    public static void setRotation(View view, float rotation)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
            if (animation.rotation != rotation)
            {
                // captureBounds must run before the field changes. invalidateBounds unions the new
                // bounds with what was captured, so reversing the order would leave the old area
                // un-redrawn.
                animation.captureBounds();
                animation.rotation = rotation;
                animation.invalidateBounds();
            }
        }
        else
        {
            view.setRotation(rotation);
        }
    }

    public static void setRotationY(View view, float rotationY)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
            if (animation.rotationY != rotationY)
            {
                animation.captureBounds();
                animation.rotationY = rotationY;
                animation.invalidateBounds();
            }
        }
        else
        {
            view.setRotationY(rotationY);
        }
    }

    public static void setScaleX(View view, float scaleX)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
            if (animation.scaleX != scaleX)
            {
                animation.captureBounds();
                animation.scaleX = scaleX;
                animation.invalidateBounds();
            }
        }
        else
        {
            view.setScaleX(scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
            if (animation.scaleY != scaleY)
            {
                animation.captureBounds();
                animation.scaleY = scaleY;
                animation.invalidateBounds();
            }
        }
        else
        {
            view.setScaleY(scaleY);
        }
    }

    public static void setTranslationX(View view, float translationX)
    {
        if (ViewPropertyAnimation.legacy)
        {
            ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
            if (animation.translationX != translationX)
            {
                animation.captureBounds();
                animation.translationX = translationX;
                animation.invalidateBounds();
            }
        }
        else
        {
            view.setTranslationX(translationX);
        }
    }
}
