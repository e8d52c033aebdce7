/*
 * Callback that a cell editor notifies when the user finishes editing a cell.
 */
package com.altevio.ui.table.events;

import java.util.EventListener;

public interface EditCompletionListener extends EventListener
{
    public void editCompleted(EditCompleteEvent event);
}
