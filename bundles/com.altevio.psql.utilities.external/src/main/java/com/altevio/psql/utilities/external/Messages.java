/*
 * Gathers the plug-in's user-visible texts as public static Message constants, each created with
 * its key from the one BundleDelegate below. Callers read a text with get() where it is shown, as
 * the tool pulldown, the launch error dialog and the tool preference page do.
 */
package com.altevio.psql.utilities.external;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/**
 * The user-visible texts of the external tools plug-in, each bound to a key of the bundle
 * com/altevio/psql/utilities/external/messages.properties.
 */
public class Messages
{
    /**
     * Base name in dotted class-path form with no .properties suffix, resolved through this
     * class's class loader.
     */
    private static final String BUNDLE_NAME = "com.altevio.psql.utilities.external.messages"; //$NON-NLS-1$

    /**
     * Must stay above the Message constants: static fields are set in text order.
     */
    private static final BundleDelegate bundle = new BundleDelegate(Messages.class.getClassLoader(), BUNDLE_NAME);

    /**
     * Menu texts of the built-in tools. A tool is listed only when its executable is found, so
     * some of these texts may never be shown.
     */
    public static final Message TOOLS_PULLDOWN_FUNC_EXEC_LABEL = bundle.createMessage("Tools.Pulldown.FuncExec"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_MONITOR_LABEL = bundle.createMessage("Tools.Pulldown.Monitor"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_MAINTENANCE_LABEL = bundle.createMessage("Tools.Pulldown.Maintenance"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_DDFBUILDER_LABEL = bundle.createMessage("Tools.Pulldown.DdfBuilder"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_LIC_ADMIN_LABEL = bundle.createMessage("Tools.Pulldown.LicAdmin"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_REBUILD_LABEL = bundle.createMessage("Tools.Pulldown.Rebuild"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_EXPORT_LABEL = bundle.createMessage("Tools.Pulldown.Export"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_ODBC_ADMIN_LABEL = bundle.createMessage("Tools.Pulldown.OdbcAdmin"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_PSA_LABEL = bundle.createMessage("Tools.Pulldown.Psa"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_GWAY_LOCATOR_LABEL = bundle.createMessage("Tools.Pulldown.GwayLocator"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_QP_VIEWER_LABEL = bundle.createMessage("Tools.Pulldown.QpViewer"); //$NON-NLS-1$
    /**
     * The 32Bit and 64Bit texts are prefixes, joined by a space to the ODBC administrator label
     * when both editions of that tool are listed.
     */
    public static final Message TOOLS_PULLDOWN_32BIT_LABEL = bundle.createMessage("Tools.Pulldown.32Bit"); //$NON-NLS-1$
    public static final Message TOOLS_PULLDOWN_64BIT_LABEL = bundle.createMessage("Tools.Pulldown.64Bit"); //$NON-NLS-1$
    /**
     * A failed launch shows this title. Its body is Executing.1, a newline and a tab, the
     * executable path, a newline, and then Executing.2.
     */
    public static final Message TOOLS_ERR_EXECUTING_TITLE = bundle.createMessage("Tools.Err.Executing.Title"); //$NON-NLS-1$
    public static final Message TOOLS_ERR_EXECUTING_1 = bundle.createMessage("Tools.Err.Executing.1"); //$NON-NLS-1$
    public static final Message TOOLS_ERR_EXECUTING_2 = bundle.createMessage("Tools.Err.Executing.2"); //$NON-NLS-1$
    /**
     * The remaining texts belong to the preference page and its tool dialog. Invalid is shown
     * under the fields while OK is disabled.
     */
    public static final Message TOOLS_PREF_DESCRIPTION = bundle.createMessage("Tools.Pref.Description"); //$NON-NLS-1$
    public static final Message TOOLS_PREF_EDIT = bundle.createMessage("Tools.Pref.Edit"); //$NON-NLS-1$
    public static final Message TOOLS_DIALOG_TITLE = bundle.createMessage("Tools.Dialog.Title"); //$NON-NLS-1$
    public static final Message TOOLS_DIALOG_LABEL = bundle.createMessage("Tools.Dialog.Label"); //$NON-NLS-1$
    public static final Message TOOLS_DIALOG_LOCATION = bundle.createMessage("Tools.Dialog.Location"); //$NON-NLS-1$
    public static final Message TOOLS_DIALOG_PARAMS = bundle.createMessage("Tools.Dialog.Params"); //$NON-NLS-1$
    public static final Message TOOLS_DIALOG_INVALID = bundle.createMessage("Tools.Dialog.Invalid"); //$NON-NLS-1$
}
