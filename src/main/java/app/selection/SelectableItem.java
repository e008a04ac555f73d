/*
 * Contract for a view whose selection state SelectionManager sets by its reported position.
 */
package app.selection;

public interface SelectableItem {
    int getPosition();

    void setSelected(boolean selected);
}
