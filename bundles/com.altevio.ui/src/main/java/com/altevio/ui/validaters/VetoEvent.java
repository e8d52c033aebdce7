package com.altevio.ui.validaters;

import java.util.EventObject;

/**
 * Tells a TextChangeListener whether a proposed edit was refused, and why. The reason is null when
 * the edit was accepted.
 */
public class VetoEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private boolean vetoed;
    private String vetoReason;

    public VetoEvent(Object source, boolean vetoed, String vetoReason)
    {
        super(source);
        this.vetoed = vetoed;
        this.vetoReason = vetoReason;
    }

    public boolean wasVetoed()
    {
        return vetoed;
    }

    public String getVetoReason()
    {
        return vetoReason;
    }
}
