/*
 * Embeds an SQLEditor to show generated SQL as read-only text. The constructor builds a filling
 * editor area and initialises the editor with the given site and a preview input. It also turns
 * off modification and hover help; setSqlText later replaces the shown SQL.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFPreviewEditorInput;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * SQL Preview Composite
 */
public class DDFSQLPreviewComposite extends Composite {
    /**
     * Assigned in createEditor during construction, which setSqlText depends on.
     */
    SQLEditor editor;

    /*
     * Constructor
     * 
     * @param parent
     * 
     * @param style
     * 
     * @param site
     */
    public DDFSQLPreviewComposite(Composite parent, int style, IEditorSite site) {
        super(parent, style);
        super.setLayout(new GridLayout(1, true));
        super.setLayoutData(new GridData(GridData.FILL_BOTH));

        createEditor(this, style, site);
    }

    private SQLEditor createEditor(Composite parent, int style, IEditorSite site) {

        Composite editorArea = new Composite(parent, style);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        editorArea.setLayoutData(gridData);
        editorArea.setLayout(new FillLayout());

        editor = new SQLEditor();

        DDFPreviewEditorInput editorInput = new DDFPreviewEditorInput();
        try {
            // An init failure is shown and logged, and construction goes on to create the part
            // control anyway.
            editor.init(site, editorInput);
        } catch (PartInitException pie) {
            DBEditorsPlugin.getDefault().showDialogAndLog(pie);
        }

        ((SqlEditorDocumentProvider) editor.getDocumentProvider()).setIsModifiable(false);

        // Created after init, since an editor part needs its site and input before it builds its
        // widgets.
        editor.createPartControl(editorArea);
        editor.getHoverManager().disableHoverHelpForInstance();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(editor.getTextControl(), "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_sql_view_page");

        return editor;

    }

    public void setSqlText(String sql) {
        editor.setSqlString(sql);
    }

}
