/*
 * Watches touches on a RecyclerView. On each down over a row it remembers that row in
 * childUnderTouch. Every event that passes the empty-space check goes to gestureDetector, whose
 * return value decides whether the RecyclerView takes the gesture. gestureDetector is a public
 * field and has to be set before touches arrive.
 */
package com.ralranix.adapter;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public class OnSimpleItemTouchListener implements RecyclerView.OnItemTouchListener {
   public GestureDetectorCompat gestureDetector;
   public View childUnderTouch;

   @Override
   public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      Intrinsics.checkParameterIsNotNull(rv, "rv");
      Intrinsics.checkParameterIsNotNull(e, "e");
      // A down over empty space returns false without reaching the detector.
      if(e.getAction() == MotionEvent.ACTION_DOWN) {
         View view = rv.findChildViewUnder(e.getX(), e.getY());
         if(view == null) {
            return false;
         }

         // The row stays recorded until the next down over a row; a down over empty space keeps
         // the old value.
         this.childUnderTouch = view;
         if(this.childUnderTouch != null) {
            rv.getChildAdapterPosition(this.childUnderTouch);
         }
      }

      return this.gestureDetector.onTouchEvent(e);
   }

   @Override
   public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
   }

   @Override
   public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
      Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
      Intrinsics.checkParameterIsNotNull(event, "event");
   }

   public OnSimpleItemTouchListener() {
   }
}
