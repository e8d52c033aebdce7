package com.altevio.ui.validaters;

import java.util.EventListener;

/**
 * Receives the results of a text input validater: a veto event for each proposed edit of the text
 * field and a validation event after each change of its text.
 */
public interface TextChangeListener extends EventListener
{
    /**
     * Called for every proposed edit. wasVetoed() tells whether the edit was refused.
     */
    public void vetoEventOccurred(VetoEvent event);

    /**
     * Called after every change of the text. getValidState() tells whether the text is valid.
     */
    public void validationEventOccurred(ValidationEvent event);
}
