/*
 * A Robolectric test that sets every property of a fresh View through ViewPropertyCompat and then
 * reads each one back from the View. getY alone is read through ViewPropertyCompat, which checks
 * that the wrapper and the View agree.
 */
package app.compat.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyCompatTest {

    @Test
    public void settersAndGetYActOnTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewPropertyCompat.setAlpha(view, 0.5f);
        ViewPropertyCompat.setPivotX(view, 1f);
        ViewPropertyCompat.setPivotY(view, 2f);
        ViewPropertyCompat.setRotation(view, 30f);
        ViewPropertyCompat.setRotationX(view, 40f);
        ViewPropertyCompat.setRotationY(view, 50f);
        ViewPropertyCompat.setScaleX(view, 2f);
        ViewPropertyCompat.setScaleY(view, 3f);
        ViewPropertyCompat.setTranslationX(view, 7f);
        ViewPropertyCompat.setTranslationY(view, 9f);
        // A delta of 0 requires exact float equality; each expected value is exactly
        // representable.
        assertEquals(0.5f, view.getAlpha(), 0);
        assertEquals(1f, view.getPivotX(), 0);
        assertEquals(2f, view.getPivotY(), 0);
        assertEquals(30f, view.getRotation(), 0);
        assertEquals(40f, view.getRotationX(), 0);
        assertEquals(50f, view.getRotationY(), 0);
        assertEquals(2f, view.getScaleX(), 0);
        assertEquals(3f, view.getScaleY(), 0);
        assertEquals(7f, view.getTranslationX(), 0);
        // The view is never laid out, so its top is 0 and Y equals translationY: 0 + 9 = 9.
        assertEquals(9f, ViewPropertyCompat.getY(view), 0);
        System.out.println(view.getAlpha() + " " + ViewPropertyCompat.getY(view));
    }
}
