/*
 * Gives one static API for setting a view's alpha, pivot, rotation, scale and translation, and for
 * reading its y. On Honeycomb and later each call goes straight to the view's own property method;
 * on older platforms it goes to the ViewPropertyAnimation that getInstance keeps attached to that
 * view. The branch rests on PRE_HONEYCOMB, a constant fixed when ViewPropertyAnimation loads, so
 * every call on one device takes the same path.
 */
package app.compat.view;

import android.view.View;

import static app.compat.view.transform.ViewPropertyAnimation.PRE_HONEYCOMB;
import static app.compat.view.transform.ViewPropertyAnimation.getInstance;

public final class ViewPropertyCompat {

  /**
   * Holds the direct View property calls, which exist only from Honeycomb on; the pre-Honeycomb
   * branches never call into this class.
   */
  private static final class HoneycombViewProperties {


    static float getY(View view) {
      return view.getY();
    }

    static void setAlpha(View view, float alpha) {
      view.setAlpha(alpha);
    }

    static void setPivotX(View view, float pivotX) {
      view.setPivotX(pivotX);
    }

    static void setPivotY(View view, float pivotY) {
      view.setPivotY(pivotY);
    }

    static void setRotation(View view, float rotation) {
      view.setRotation(rotation);
    }

    static void setRotationX(View view, float rotation) {
      view.setRotationX(rotation);
    }

    static void setRotationY(View view, float rotation) {
      view.setRotationY(rotation);
    }

    static void setScaleX(View view, float scaleX) {
      view.setScaleX(scaleX);
    }

    static void setScaleY(View view, float scaleY) {
      view.setScaleY(scaleY);
    }

    static void setTranslationX(View view, float translationX) {
      view.setTranslationX(translationX);
    }

    static void setTranslationY(View view, float translationY) {
      view.setTranslationY(translationY);
    }
  }

  /**
   * Both paths give top plus translation Y; the older path computes it from the emulated
   * translation.
   */
  public static float getY(View view) {
    if (PRE_HONEYCOMB) {
      return getInstance(view).getY();
    } else {
      return HoneycombViewProperties.getY(view);
    }
  }

  /**
   * On old platforms each setter may create and attach a ViewPropertyAnimation, which replaces any
   * other animation set on the view.
   */
  public static void setAlpha(View view, float alpha) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setAlpha(alpha);
    } else {
      HoneycombViewProperties.setAlpha(view, alpha);
    }
  }

  public static void setPivotX(View view, float pivotX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setPivotX(pivotX);
    } else {
      HoneycombViewProperties.setPivotX(view, pivotX);
    }
  }

  public static void setPivotY(View view, float pivotY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setPivotY(pivotY);
    } else {
      HoneycombViewProperties.setPivotY(view, pivotY);
    }
  }

  public static void setRotation(View view, float rotation) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotation(rotation);
    } else {
      HoneycombViewProperties.setRotation(view, rotation);
    }
  }

  public static void setRotationX(View view, float rotationX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotationX(rotationX);
    } else {
      HoneycombViewProperties.setRotationX(view, rotationX);
    }
  }

  public static void setRotationY(View view, float rotationY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotationY(rotationY);
    } else {
      HoneycombViewProperties.setRotationY(view, rotationY);
    }
  }

  public static void setScaleX(View view, float scaleX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setScaleX(scaleX);
    } else {
      HoneycombViewProperties.setScaleX(view, scaleX);
    }
  }

  public static void setScaleY(View view, float scaleY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setScaleY(scaleY);
    } else {
      HoneycombViewProperties.setScaleY(view, scaleY);
    }
  }

  public static void setTranslationX(View view, float translationX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setTranslationX(translationX);
    } else {
      HoneycombViewProperties.setTranslationX(view, translationX);
    }
  }

  public static void setTranslationY(View view, float translationY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setTranslationY(translationY);
    } else {
      HoneycombViewProperties.setTranslationY(view, translationY);
    }
  }

}
