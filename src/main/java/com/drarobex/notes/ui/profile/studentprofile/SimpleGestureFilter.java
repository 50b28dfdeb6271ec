/*
 * Feeds touch events from handleTouch into a GestureDetector whose callbacks come back to this
 * class, and turns them into swipe-direction and double-tap calls on the listener. handleTouch
 * then rewrites the event's action according to mode, using the detector's return value and the
 * singleTap flag set by onSingleTapUp. In mode 2 a confirmed single tap is sent back through the
 * activity's dispatchTouchEvent with a marker action.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

  interface SimpleGestureListener {

    void onSwipe(int direction);

    void onDoubleTap();
  }

  private Activity activity;

  private GestureDetector detector;

  /* Public constants for gesture types */
  public final static int SWIPE_UP = 1;
  public final static int SWIPE_DOWN = 2;
  public final static int SWIPE_LEFT = 3;
  public final static int SWIPE_RIGHT = 4;

  private SimpleGestureListener listener;

  private int minSwipeDistance = 100;

  private int maxSwipeDistance = 350;

  private int minSwipeVelocity = 100;

  /**
   * Mode 1 turns every handled event into a cancel, mode 2 rewrites it by the detector's result,
   * and any other value leaves it unchanged.
   */
  private int mode = 2;
  private boolean enabled = true;
  private boolean singleTap = false;

  public SimpleGestureFilter(Activity activity, SimpleGestureListener sgl) {
    this.activity = activity;
    this.detector = new GestureDetector(activity, this);
    this.listener = sgl;
  }

  public void handleTouch(MotionEvent e) {
    if(enabled) {
      boolean value = this.detector.onTouchEvent(e);
      if(mode == 1){
        e.setAction(MotionEvent.ACTION_CANCEL);
      }else if(mode == 2){
        // -13 marks a confirmed single tap re-dispatched by onSingleTapConfirmed
        if(e.getAction() == -13) e.setAction(MotionEvent.ACTION_UP);
        else if(value) e.setAction(MotionEvent.ACTION_CANCEL);
        else if(singleTap ) {
          e.setAction(MotionEvent.ACTION_DOWN);
          singleTap = false;
        }
      }
    }
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    boolean result = false;
    float diffX = Math.abs(e1.getX() - e2.getX());
    float diffY = Math.abs(e1.getY() - e2.getY());
    // Flings longer than maxSwipeDistance on either axis are ignored, so a 400 px horizontal drag
    // returns false whatever its speed.
    if( (diffX > maxSwipeDistance) || (diffY > maxSwipeDistance) ) return false;

    velocityX = Math.abs(velocityX);
    velocityY = Math.abs(velocityY);

    // Horizontal is tested first, so a fling with diffX 150 and diffY 200, both fast enough,
    // reports left or right.
    if ((velocityX > this.minSwipeVelocity) && (diffX > this.minSwipeDistance)) {
      if (e1.getX() > e2.getX()) // right to left
      {
        this.listener.onSwipe(SWIPE_LEFT);
      } else {
        this.listener.onSwipe(SWIPE_RIGHT);
      }

      result = true;
    } else if ((velocityY > this.minSwipeVelocity) && (diffY > this.minSwipeDistance)) {
      if (e1.getY() > e2.getY()) // bottom to up
      {
        this.listener.onSwipe(SWIPE_UP);
      } else {
        this.listener.onSwipe(SWIPE_DOWN);
      }

      result = true;
    }


    return result;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    singleTap = true;
    return false;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    listener.onDoubleTap();
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    // Returning true makes the detector report each event of a double-tap sequence as consumed, so
    // mode 2 cancels them.
    return true;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if(mode== 2){
      e.setAction(-13);
      activity.dispatchTouchEvent(e);
    }
    return false;
  }


}
