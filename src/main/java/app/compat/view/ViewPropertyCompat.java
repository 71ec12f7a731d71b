package app.compat.view;

import android.view.View;

import static app.compat.view.transform.ViewPropertyAnimation.PRE_HONEYCOMB;
import static app.compat.view.transform.ViewPropertyAnimation.getInstance;

/**
 * Routes each property call by API level. Below 11 the values are emulated by a
 * ViewPropertyAnimation attached to the view; otherwise they go straight to the View's own
 * property methods.
 */
public final class ViewPropertyCompat {

  /**
   * Pass-through to View methods that exist from API 11 on. It is only reached when PRE_HONEYCOMB
   * is false.
   */
  private static final class LegacyViewProperties {


    static float getY(View view2) {
      return view2.getY();
    }

    static void setAlpha(View view2, float alpha) {
      view2.setAlpha(alpha);
    }

    static void setPivotX(View view2, float pivotX) {
      view2.setPivotX(pivotX);
    }

    static void setPivotY(View view2, float pivotY) {
      view2.setPivotY(pivotY);
    }

    static void setRotation(View view2, float rotation) {
      view2.setRotation(rotation);
    }

    static void setRotationX(View view2, float rotation) {
      view2.setRotationX(rotation);
    }

    static void setRotationY(View view2, float rotation) {
      view2.setRotationY(rotation);
    }

    static void setScaleX(View view2, float scaleX) {
      view2.setScaleX(scaleX);
    }

    static void setScaleY(View view2, float scaleY) {
      view2.setScaleY(scaleY);
    }

    static void setTranslationX(View view2, float translationX) {
      view2.setTranslationX(translationX);
    }

    static void setTranslationY(View view2, float translationY) {
      view2.setTranslationY(translationY);
    }
  }

  /**
   * On old versions this is the view's top plus the emulated translationY. It is 0 once the view
   * has been collected.
   */
  public static float getY(View view) {
    if (PRE_HONEYCOMB) {
      return getInstance(view).getY();
    } else {
      return LegacyViewProperties.getY(view);
    }
  }

  /**
   * Every setter below uses the same split. On old versions getInstance may create and attach a
   * fresh animation, which replaces any animation already on the view.
   */
  public static void setAlpha(View view, float alpha) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setAlpha(alpha);
    } else {
      LegacyViewProperties.setAlpha(view, alpha);
    }
  }

  public static void setPivotX(View view, float pivotX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setPivotX(pivotX);
    } else {
      LegacyViewProperties.setPivotX(view, pivotX);
    }
  }

  public static void setPivotY(View view, float pivotY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setPivotY(pivotY);
    } else {
      LegacyViewProperties.setPivotY(view, pivotY);
    }
  }

  public static void setRotation(View view, float rotation) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotation(rotation);
    } else {
      LegacyViewProperties.setRotation(view, rotation);
    }
  }

  public static void setRotationX(View view, float rotationX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotationX(rotationX);
    } else {
      LegacyViewProperties.setRotationX(view, rotationX);
    }
  }

  public static void setRotationY(View view, float rotationY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setRotationY(rotationY);
    } else {
      LegacyViewProperties.setRotationY(view, rotationY);
    }
  }

  public static void setScaleX(View view, float scaleX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setScaleX(scaleX);
    } else {
      LegacyViewProperties.setScaleX(view, scaleX);
    }
  }

  public static void setScaleY(View view, float scaleY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setScaleY(scaleY);
    } else {
      LegacyViewProperties.setScaleY(view, scaleY);
    }
  }

  public static void setTranslationX(View view, float translationX) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setTranslationX(translationX);
    } else {
      LegacyViewProperties.setTranslationX(view, translationX);
    }
  }

  public static void setTranslationY(View view, float translationY) {
    if (PRE_HONEYCOMB) {
      getInstance(view).setTranslationY(translationY);
    } else {
      LegacyViewProperties.setTranslationY(view, translationY);
    }
  }

}
