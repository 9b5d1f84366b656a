package com.elsatro.service.widget;

/**
 * Callback fired when dragging moves an item from one list position to another.
 */
public interface DragItemChangeListener {
    /**
     * called when item is changed by draging.
     *
     * @param fromPosition original position of the item .
     * @param toPosition   target position.
     */
    void onDragItemChange(int fromPosition, int toPosition);
}
