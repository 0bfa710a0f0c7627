/*
 * Robolectric tests of the app's view animation helpers: ViewCompat setters, the per-view
 * ViewPropertyAnimation with its matrix and invalidation, and a read-only Property. Each test
 * starts from a 100 by 50 view laid out at (10, 20) inside a 300 by 300 parent. That parent's
 * invalidate(l, t, r, b) records the rectangle in invalidated, so tests can read what was marked
 * dirty.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import app.properties.Property;
import app.viewcompat.ViewCompat;
import app.viewcompat.animation.ViewPropertyAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
  View view;
  /**
   * Holds the last rectangle the parent was asked to invalidate.
   */
  final Rect invalidated = new Rect();

  @Before
  public void layOut() {
    Context context = RuntimeEnvironment.getApplication();
    FrameLayout parent = new FrameLayout(context) {
      @Override
      public void invalidate(int l, int t, int r, int b) {
        // Only records the rectangle, so each assertion sees the most recent call.
        invalidated.set(l, t, r, b);
      }
    };
    view = new View(context);
    parent.addView(view);
    parent.layout(0, 0, 300, 300);
    // The view's bounds are left 10, top 20, right 110, bottom 70.
    view.layout(10, 20, 110, 70);
  }

  /**
   * Maps one point through the matrix and returns it as {x, y}.
   */
  static float[] map(Matrix matrix, float x, float y) {
    float[] point = {x, y};
    matrix.mapPoints(point);
    return point;
  }

  static void assertPoint(float x, float y, float[] point) {
    // The 0.01 tolerance absorbs float rounding in the matrix maths.
    assertEquals(x, point[0], 0.01f);
    assertEquals(y, point[1], 0.01f);
  }

  @Test
  public void viewCompatSettersReachTheView() {
    ViewCompat.setAlpha(view, 0.5f);
    ViewCompat.setPivotX(view, 5);
    ViewCompat.setPivotY(view, 6);
    ViewCompat.setRotation(view, 30);
    ViewCompat.setRotationY(view, 40);
    ViewCompat.setScaleX(view, 2);
    ViewCompat.setScaleY(view, 3);
    ViewCompat.setTranslationX(view, 7);
    assertEquals(0.5f, view.getAlpha(), 0);
    assertEquals(5, view.getPivotX(), 0);
    assertEquals(6, view.getPivotY(), 0);
    assertEquals(30, view.getRotation(), 0);
    assertEquals(40, view.getRotationY(), 0);
    assertEquals(2, view.getScaleX(), 0);
    assertEquals(3, view.getScaleY(), 0);
    assertEquals(7, view.getTranslationX(), 0);
  }

  @Test
  public void getKeepsOneAnimationPerView() {
    ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
    assertSame(animation, ViewPropertyAnimation.get(view));
    // get installs the animation on the view, which is how the same one is found again. After
    // clearAnimation, the next get builds a new one.
    assertSame(animation, view.getAnimation());
    view.clearAnimation();
    assertNotSame(animation, ViewPropertyAnimation.get(view));
  }

  @Test
  public void transformationMatchesTheSetProperties() {
    ViewPropertyAnimation animation = ViewPropertyAnimation.get(view);
    animation.setTranslationX(30);
    animation.setTranslationY(5);
    Transformation t = new Transformation();
    animation.applyTransformation(1, t);
    // With only a translation set, the origin lands on (30, 5).
    assertPoint(30, 5, map(t.getMatrix(), 0, 0));

    // The scales are set as fields, while the other values go through setters.
    animation.scaleX = 2;
    animation.scaleY = 3;
    animation.setPivotX(0);
    animation.setPivotY(0);
    animation.setAlpha(0.25f);
    t = new Transformation();
    animation.applyTransformation(1, t);
    // With the pivot at the origin, (100, 50) scales to (200, 150) and then moves by (30, 5) to
    // (230, 155).
    assertPoint(230, 155, map(t.getMatrix(), 100, 50));
    assertEquals(0.25f, t.getAlpha(), 0);

    animation.setPivotX(50);
    animation.setPivotY(25);
    t = new Transformation();
    animation.applyTransformation(1, t);
    // Scaling is now about (50, 25): x = 50 + (100 - 50) * 2 + 30 = 180 and y = 25 + (50 - 25) * 3
    // + 5 = 105.
    assertPoint(180, 105, map(t.getMatrix(), 100, 50));
  }

  @Test
  public void invalidatedBoundsCoverTheOldAndNewPlace() {
    ViewPropertyAnimation.get(view).setTranslationX(30);
    // The view spans x 10 to 110; moved by 30 it spans 40 to 140, and the union of old and new is
    // 10 to 140.
    assertEquals(new Rect(10, 20, 140, 70), invalidated);
    ViewPropertyAnimation.get(view).setTranslationY(-15);
    // The old place is already the shifted one, x 40 to 140 and y 20 to 70; moving up 15 gives y 5
    // to 55, so the union is (40, 5, 140, 70).
    assertEquals(new Rect(40, 5, 140, 70), invalidated);
  }

  @Test
  public void readOnlyPropertyRefusesSet() {
    // Only get is overridden, so set falls to the base class, which must throw with the property's
    // name in the message.
    Property<View, Float> alpha = new Property<View, Float>(Float.class, "alpha") {
      @Override
      public Float get(View object) {
        return object.getAlpha();
      }
    };
    try {
      alpha.set(view, 1f);
      throw new AssertionError("set did not throw");
    } catch (UnsupportedOperationException e) {
      assertEquals("Property alpha is read-only", e.getMessage());
    }
  }
}
