package com.altevio.ui.task;

/**
 * Hears the Cancel button of a ProgressDialog.
 */
public interface CancelListener
{
    public void cancelPressed();
}
