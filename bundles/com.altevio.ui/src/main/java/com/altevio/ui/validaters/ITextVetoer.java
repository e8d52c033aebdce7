package com.altevio.ui.validaters;

/**
 * A rule that may refuse a single edit of a text field.
 */
public interface ITextVetoer
{
    /**
     * @param current the text before the edit
     * @param result the text the edit would produce
     * @param change the inserted text, empty for a deletion
     * @param begin start of the replaced range in current
     * @param end end of the replaced range in current
     * @return true when the edit is refused; getVetoReason() then tells why
     */
    public boolean vetoInsert(String current, String result, String change, int begin, int end);

    /**
     * The reason of the last refusal, null after an accepted edit.
     */
    public String getVetoReason();

    /**
     * Checks a whole text as if it were typed into an empty field.
     *
     * @return the veto reason, or null when the text passes
     */
    public String checkValid(String text);
}
