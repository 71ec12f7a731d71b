/*
 * Turns touches on a RecyclerView into row taps and long presses, passing the touched row view and
 * its position to a MenuAdapter.ClickListener. Each touch the list sees passes through
 * onInterceptTouchEvent to a GestureDetector. Taps are reported from there, and long presses come
 * from the detector's own callback. The listener never claims the touch stream, so the list can
 * still scroll.
 */
package com.calleto.Util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MenuAdapter;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private MenuAdapter.ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final MenuAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the ACTION_UP
                // that ends a tap, and onInterceptTouchEvent uses that result to fire onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is looked up under the finger when the detector's long-press timer
                // fires, not when the finger lifts.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, the detector is fed only when a row is under the finger
        // and a listener is set. Touches on empty space, and all touches when the listener is
        // null, produce neither clicks nor long presses.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));
        }

        // Returning false leaves the events with the RecyclerView, so it keeps scrolling and
        // onTouchEvent below receives nothing.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
