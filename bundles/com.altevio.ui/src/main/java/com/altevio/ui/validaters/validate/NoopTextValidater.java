/*
 * Accepts every text and always reports no reason.
 */
package com.altevio.ui.validaters.validate;

/**
 * Every text is valid.
 */
public class NoopTextValidater extends AbstractTextValidater
{
    public boolean isValid(String text)
    {
        setInvalidReason(null);
        return true;
    }
}
