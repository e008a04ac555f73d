package com.ralranix.adapter;

import app.selection.SelectableItem;

/**
 * A row that shows the selection state SelectionManager gives it when it is bound.
 */
public interface SelectableHolder extends SelectableItem {
   void setItemSelected(boolean isSelected);

   void setItemChecked(boolean isChecked);

   /**
    * SelectableItem's selection maps to the row's selected look, never to its checked one.
    */
   @Override
   default void setSelected(boolean selected) {
      this.setItemSelected(selected);
   }
}
