/*
 * Emulates view transform properties on platforms before Honeycomb by attaching a zero-length
 * animation that stays applied. Setters store alpha, pivot, rotation, scale and translation, and
 * each transform change invalidates the parent over the union of the view's transformed area
 * before and after. On each draw applyTransformation rebuilds a matrix from the stored values
 * through buildMatrix and hands it, with alpha, to the framework. getInstance keeps one instance
 * per view in a weak map and replaces it when the view's current animation is something else.
 */
package app.compat.view.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewPropertyAnimation extends Animation {

  /**
   * Build.VERSION.SDK holds the level as a string, so it is parsed before comparing.
   */
  public static final boolean PRE_HONEYCOMB = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

  /**
   * Keyed weakly by view, so an entry does not keep a detached view alive.
   */
  private static final WeakHashMap<View, ViewPropertyAnimation> animators = new WeakHashMap<View, ViewPropertyAnimation>();

  private float                                                 alpha   = 1.0f;

  /**
   * One camera is reused for every rotation; buildMatrix saves and restores it so rotations do not
   * pile up between calls.
   */
  private final Camera                                 camera = new Camera();
  /**
   * False until a pivot setter runs; while false, the pivot is the view's centre.
   */
  private boolean                                               hasPivot;

  private final Matrix                                          matrix  = new Matrix();
  /**
   * newBounds and oldBounds are scratch rectangles reused by the setters so nothing is allocated
   * on each change.
   */
  private final RectF                                           newBounds =
                                                                         new RectF();
  private final RectF                                           oldBounds =
                                                                         new RectF();
  private float                                                 pivotX;
  private float                                                 pivotY;
  private float                                                 rotation;
  private float                                                 rotationX;
  private float                                                 rotationY;
  private float                                                 scaleX  = 1.0f;
  private float                                                 scaleY  = 1.0f;
  private float                                                 translationX;
  private float                                                 translationY;
  private final WeakReference<View>                                      viewRef;

  /**
   * Zero duration with fill-after keeps the transformation applied after the animation's single
   * step, and setAnimation attaches it to the view, replacing any earlier animation. The view is
   * held weakly.
   */
  private ViewPropertyAnimation(View view) {
    setDuration(0L);
    setFillAfter(true);
    view.setAnimation(this);
    viewRef = new WeakReference<View>(view);
  }

  private void buildMatrix(Matrix outMatrix, View view) {
    float px;
    float py;
    float w = view.getWidth();
    float h = view.getHeight();

    // Without an explicit pivot the centre is used; e.g. a 200 by 100 view pivots at (100, 50).
    px = hasPivot ? pivotX : w / 2f;
    py = hasPivot ? pivotY : h / 2;

    final float rX = this.rotationX;
    final float rY = this.rotationY;
    final float r = this.rotation;

    // Rotation about Z is applied negated.
    if ((rX != 0) || (rY != 0) || (r != 0)) {
      // The camera builds a rotation matrix about the origin, then the pre and post translations
      // move that origin to the pivot so the view turns around it.
      camera.save();
      camera.rotateX(rX);
      camera.rotateY(rY);
      camera.rotateZ(-r);
      camera.getMatrix(outMatrix);
      camera.restore();
      outMatrix.preTranslate(-px, -py);
      outMatrix.postTranslate(px, py);
    }

    float sX = this.scaleX;
    float sY = this.scaleY;
    // postScale scales about the origin, and the follow-up translation moves the pivot back by
    // -px*(sX-1). Example: w 100, px 50 and sX 2 give sPX -50, so the pivot x 50 scales to 100 and
    // returns to 50.
    if ((sX != 1.0f) || (sY != 1.0f)) {
      outMatrix.postScale(sX, sY);
      float sPX = -(px / w) * ((w * sX) - w);
      float sPY = -(py / h) * ((h * sY) - h);
      outMatrix.postTranslate(sPX, sPY);
    }

    // Translation is applied last, so it is neither scaled nor rotated.
    outMatrix.postTranslate(translationX, translationY);
  }

  /**
   * Reuses the stored instance only while it is still the view's current animation; if another
   * animation replaced it, a new one is made and attached, starting again from default values.
   */
  public static ViewPropertyAnimation getInstance(View view) {
    ViewPropertyAnimation animation = animators.get(view);

    if (!(animation != null && animation == view.getAnimation())) {
      animation = new ViewPropertyAnimation(view);
      animators.put(view, animation);
    }

    return animation;
  }

  /**
   * Maps the view's own rectangle through the current transform, then offsets it by left and top
   * so the result is in parent coordinates, with left not past right and top not past bottom.
   */
  private void computeBounds(RectF outBounds, View view) {
    outBounds.set(0.0f, 0.0f, view.getWidth(), view.getHeight());

    matrix.reset();
    buildMatrix(matrix, view);
    matrix.mapRect(outBounds);

    outBounds.offset(view.getLeft(), view.getTop());

    if (outBounds.right < outBounds.left) {
      float swap = outBounds.right;
      outBounds.right = outBounds.left;
      outBounds.left = swap;
    }
    if (outBounds.bottom < outBounds.top) {
      float swap = outBounds.top;
      outBounds.top = outBounds.bottom;
      outBounds.bottom = swap;
    }
  }

  private void invalidateBounds() {
    View view = viewRef.get();

    // Needs the parent, cast to View, because the transformed area can reach outside the view's
    // own bounds.
    if ((view != null) && (view.getParent() != null)) {
      RectF r = newBounds;

      computeBounds(r, view);
      // The union with the area before the change makes both the old and the new position get
      // redrawn.
      r.union(oldBounds);

      ((View) view.getParent()).invalidate((int) Math.floor(r.left),
          (int) Math.floor(r.top), (int) Math.ceil(r.right),
          (int) Math.ceil(r.bottom));
    }
  }

  /**
   * Must run before a field changes, since it computes the area with the old values.
   */
  private void captureOldBounds() {
    View view = viewRef.get();

    if (view != null) {
      computeBounds(oldBounds, view);
    }
  }

  /**
   * Each transform setter keeps the same order: capture old bounds, store the value, invalidate;
   * an unchanged value does nothing.
   */
  public void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      captureOldBounds();
      this.scaleX = scaleX;
      invalidateBounds();
    }
  }

  public void setScaleY(float scaleY) {
    if (this.scaleY != scaleY) {
      captureOldBounds();
      this.scaleY = scaleY;
      invalidateBounds();
    }
  }

  public void setTranslationX(float translationX) {
    if (this.translationX != translationX) {
      captureOldBounds();
      this.translationX = translationX;
      invalidateBounds();
    }
  }

  public void setTranslationY(float translationY) {
    if (this.translationY != translationY) {
      captureOldBounds();
      this.translationY = translationY;
      invalidateBounds();
    }
  }

  /**
   * Converts an absolute x in the parent into a translation from the view's left; e.g. left 40 and
   * x 100 store translation 60.
   */
  public void setX(float x) {
    View view = viewRef.get();

    if (view != null) {
      setTranslationX(x - view.getLeft());
    }
  }

  public void setY(float y) {
    View view = viewRef.get();

    if (view != null) {
      setTranslationY(y - view.getTop());
    }
  }

  /**
   * Called by the framework while the animation is attached; interpolatedTime is ignored because
   * the values are set directly.
   */
  @Override
  protected void applyTransformation(float interpolatedTime,
      Transformation t) {
    View view = viewRef.get();

    if (view != null) {
      t.setAlpha(alpha);
      buildMatrix(t.getMatrix(), view);
    }
  }

  public float getAlpha() {
    return alpha;
  }

  public float getPivotX() {
    return pivotX;
  }

  public float getPivotY() {
    return pivotY;
  }

  public float getRotation() {
    return rotation;
  }

  public float getRotationX() {
    return rotationX;
  }

  public float getRotationY() {
    return rotationY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  /**
   * The scroll getters return 0 once the view has been collected.
   */
  public int getScrollX() {
    View view = viewRef.get();

    if (view == null) {
      return 0;
    }

    return view.getScrollX();
  }

  public int getScrollY() {
    View view = viewRef.get();

    if (view == null) {
      return 0;
    }

    return view.getScrollY();
  }

  public float getTranslationX() {
    return translationX;
  }

  public float getTranslationY() {
    return translationY;
  }

  /**
   * Layout left plus translation, or 0 once the view is gone.
   */
  public float getX() {
    View view = viewRef.get();

    if (view == null) {
      return 0f;
    }

    return (view.getLeft() + translationX);
  }

  public float getY() {
    View view = viewRef.get();

    if (view == null) {
      return 0f;
    }

    return (view.getTop() + translationY);
  }

  /**
   * Alpha does not move the view, so only the view itself is invalidated, not the bounds union.
   */
  public void setAlpha(float alpha) {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      View view = viewRef.get();
      if (view != null) {
        view.invalidate();
      }
    }
  }

  /**
   * The first pivot call always applies, even with a matching value, because it switches off the
   * centre default. It does so for both axes, so after only setPivotX(10) on a 100 by 100 view the
   * pivot is (10, 0).
   */
  public void setPivotX(float pivotX) {
    if ((!hasPivot) || (this.pivotX != pivotX)) {
      captureOldBounds();
      hasPivot = true;
      this.pivotX = pivotX;
      invalidateBounds();
    }
  }

  public void setPivotY(float pivotY) {
    if ((!hasPivot) || (this.pivotY != pivotY)) {
      captureOldBounds();
      hasPivot = true;
      this.pivotY = pivotY;
      invalidateBounds();
    }
  }

  public void setRotation(float rotation) {
    if (this.rotation != rotation) {
      captureOldBounds();
      this.rotation = rotation;
      invalidateBounds();
    }
  }

  public void setRotationX(float rotationX) {
    if (this.rotationX != rotationX) {
      captureOldBounds();
      this.rotationX = rotationX;
      invalidateBounds();
    }
  }

  public void setRotationY(float rotationY) {
    if (this.rotationY != rotationY) {
      captureOldBounds();
      this.rotationY = rotationY;
      invalidateBounds();
    }
  }

}
