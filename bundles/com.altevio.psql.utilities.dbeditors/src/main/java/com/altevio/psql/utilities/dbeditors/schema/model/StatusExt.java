package com.altevio.psql.utilities.dbeditors.schema.model;

import org.eclipse.core.runtime.Status;

/**
 * Extension to Status that adds optional context
 */
public class StatusExt extends Status {
    /**
     * Stays null when no context was given.
     */
    private Object context;

    /**
     * Constructor
     *
     * @param severity
     *            The serverity of the status. Valid severities are CANCEL, ERROR, INFO, OK, and
     *            WARNING
     * @param pluginId
     *            The unique identifier of the relevant plugin
     * @param context
     *            Context of the status. Can be null.
     * @param message
     *            A human-readable message, localized to the current locale
     */
    public StatusExt(int severity, String pluginId, Object context, String message) {
        super(severity, pluginId, message);
        this.context = context;
    }

    /**
     * Returns the context exactly as passed to the constructor, which may be null.
     */
    public Object getContext() {
        return context;
    }
}
