package com.cyrilix.quoteslibrary.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrilix.quoteslibrary.activity.QuotesActivity;

/**
 * Turns a horizontal fling into the next quote (right to left) or the previous one (left to right).
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

   private static final int SWIPE_MIN_DISTANCE = 120;
   private static final int SWIPE_THRESHOLD_VELOCITY = 200;

   private QuotesActivity activity;

   public GestureListener(QuotesActivity activity) {
      this.activity = activity;
   }

   /**
    * Claims the touch so the detector is given the rest of the gesture.
    */
   @Override
   public boolean onDown(MotionEvent e) {
      return true;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // e1 can be null when the down event was not delivered; flings slower than 200 pixels per
      // second are ignored.
      if (e1 == null || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
         return false;
      }
      float distance = e2.getX() - e1.getX();
      // Needs at least 120 pixels across and no less horizontal than vertical travel, so mostly
      // vertical moves never change the quote.
      if (Math.abs(distance) < SWIPE_MIN_DISTANCE || Math.abs(distance) < Math.abs(e2.getY() - e1.getY())) {
         return false;
      }
      // Finger moved right to left.
      if (distance < 0) {
         activity.nextQuote(null);
      } else {
         activity.prevQuote(null);
      }
      return true;
   }
}
