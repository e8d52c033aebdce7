package com.altevio.ui.table;

/**
 * Shows the messages of a table or input group to the user: veto and validation results of the
 * text being edited, information texts and errors.
 */
public interface IMessageHandler
{
    public void showVetoResult(boolean vetoed, String reason);

    public void showValidationResult(boolean valid, String reason);

    /**
     * A null message clears the information text.
     */
    public void showInfoMessage(String message);

    public void showError(String title, Exception e);

    public void showError(Exception e);
}
