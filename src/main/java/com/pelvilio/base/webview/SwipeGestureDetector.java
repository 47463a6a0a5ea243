/*
 * Adds two-finger horizontal swipe detection on top of a GestureDetector whose plain gesture
 * callbacks all decline the event. While swipeEnabled is set, the second finger going down fixes
 * the start X, and later moves must keep heading one way from it. When the second finger lifts
 * more than 150 pixels away, onSwipeLeft or onSwipeRight runs, and subclasses override these. If
 * that callback returns true the event is consumed; otherwise it goes through normal
 * GestureDetector handling.
 */
package com.pelvilio.base.webview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector extends GestureDetector {

    public boolean swipeEnabled = false;
    /**
     * Set once a move stalls or turns back, and cleared by the next second-finger down.
     */
    public boolean swipeCancelled = false;
    /**
     * Positions are in pixels and come from getX() without an index, which reads pointer 0, the
     * first finger.
     */
    public float startX;
    public float currentX;
    public float lastX;

    public SwipeGestureDetector(Context context) {
        super(context, new OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }
        });

        // These callbacks return true, so onTouchEvent reports double-tap events as handled.
        setOnDoubleTapListener(new OnDoubleTapListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * Overrides return true to consume the lifting event. The default declines, so the event
     * passes to the base detector.
     */
    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean consumed = false;

        // Only events with exactly two pointers count. ACTION_POINTER_UP still includes the
        // lifting pointer, so the lift is seen here.
        if (swipeEnabled && event.getPointerCount() == 2) {

            int action = (event.getAction() & MotionEvent.ACTION_MASK);
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    startX = event.getX();
                    lastX = startX;
                    swipeCancelled = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (!swipeCancelled) {
                        currentX = event.getX();
                        float diff = Math.abs(currentX - startX);
                        // Example: start at 100, moves to 180 and 260, lift at 300. The diff is
                        // 200, above 150, and X grew, so onSwipeRight runs. A lift at 200 would be
                        // too short.
                        if (diff > 150) {
                            if (currentX > startX) {
                                consumed = onSwipeRight();
                            } else {
                                consumed = onSwipeLeft();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!swipeCancelled) {
                        // keep tracking the move on its side of the start point, otherwise cancel the swipe
                        if (lastX >= startX && event.getX() > lastX) {
                            lastX = event.getX();
                        } else if (lastX <= startX && event.getX() < lastX) {
                            lastX = event.getX();
                        } else {
                            swipeCancelled = true;
                        }
                    }
                    break;
            }
        }

        if (consumed)
            return true;
        else
            return super.onTouchEvent(event);
    }

}
