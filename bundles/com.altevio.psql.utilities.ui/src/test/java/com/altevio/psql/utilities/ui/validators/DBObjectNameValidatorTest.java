package com.altevio.psql.utilities.ui.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The name rules of the new database, user and group pages, on a text field as the user types:
 * names in use are refused (ignoring case unless asked otherwise), a name starts with a letter,
 * holds none of the invalid characters, fits the length in bytes of the database's encoding and
 * is not empty.
 */
public class DBObjectNameValidatorTest
{
    private Shell shell = new Shell(Display.getDefault());
    private Text field = new Text(shell, SWT.BORDER);

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    @Test
    public void aNameInUseIsRefusedIgnoringCaseUnlessAsked()
    {
        DBObjectNameValidator names = new DBObjectNameValidator(field, 20, "/:");
        names.addExcludeString("Clerks");
        field.setText("CLERKS");
        assertFalse(names.isValid());
        field.setText("Clerk");
        assertTrue(names.isValid());

        DBObjectNameValidator exact = new DBObjectNameValidator(null, field, 20, "/:", false);
        exact.addExcludeString("Clerks");
        field.setText("CLERKS");
        assertTrue(exact.isValid());
    }

    @Test
    public void editsBreakingTheRulesAreRefused()
    {
        new DBObjectNameValidator("UTF-8", field, 4, "/:", true);
        for (String refused : new String[] {"1ab", "a/b", "\u00e4\u00e4a"})
        {
            field.setText("ok");
            field.setText(refused);
            assertEquals(refused, "ok", field.getText());
        }
        field.setText("\u00e4\u00e4");
        assertEquals("\u00e4\u00e4", field.getText());
    }

    @Test
    public void anEmptyNameIsNotValid()
    {
        DBObjectNameValidator names = new DBObjectNameValidator(field, 20, "/:");
        field.setText("");
        assertFalse(names.isValid());
    }
}
