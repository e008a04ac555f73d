package com.ralranix.adapter;

/**
 * Told by ItemTouchHelperCallback when a dragged row passes another; true accepts the move.
 */
public interface OnItemMoveListener {
   /**
    * Positions are the adapter positions; return false to refuse the move.
    */
   boolean onItemMove(int fromPosition, int toPosition);
}
