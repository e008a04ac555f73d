package com.ralranix.adapter;

/**
 * A row that shows the selection state MultiSelectHelper gives it when it is bound.
 */
public interface SelectableHolder {
   void setItemSelected(boolean isSelected);

   void setItemChecked(boolean isChecked);
}
