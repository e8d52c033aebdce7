/*
 * Attaches a BaseTextInputValidater to a real SWT text field and records each veto and validation
 * event it sends to its listener. The tests check that a refused edit leaves the text as it was,
 * that an accepted edit is then validated, that blank text is trimmed before validation unless
 * that is turned off, and that moving the validater to another field stops it watching the first.
 */
package com.altevio.ui.validaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.widgets.TextField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A validater on a text field, as the file selection groups set one up: edits go through the
 * vetoers, the text through the validaters, and the listener hears both.
 */
public class TextFieldValidationTest
{
    private Shell shell;
    private TextField field;
    private List<VetoEvent> vetoes = new ArrayList<VetoEvent>();
    private List<ValidationEvent> validations = new ArrayList<ValidationEvent>();

    private TextChangeListener recorder = new TextChangeListener()
    {
        public void vetoEventOccurred(VetoEvent event)
        {
            vetoes.add(event);
        }

        public void validationEventOccurred(ValidationEvent event)
        {
            validations.add(event);
        }
    };

    @Before
    public void setUp()
    {
        shell = new Shell(Display.getDefault());
        // The field belongs to the shell, so disposing the shell in tearDown disposes it too.
        field = new TextField(shell, 10);
    }

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    @Test
    public void vetoedEditLeavesTextAndIsReported()
    {
        BaseTextInputValidater validater = new BaseTextInputValidater(field);
        validater.addValidater(new NotNullTextValidater());
        validater.addVetoer(new CharListVetoer("/*?\"<>|"));
        validater.addTextChangedListener(recorder);

        field.setText("out");
        field.setSelection(3);
        // Inserting at the caret after "out" offers "?" to the vetoers, which refuse it before it
        // reaches the text.
        field.insert("?");
        assertEquals("out", field.getText());
        // Only the last event is checked, since earlier edits may have sent events too.
        VetoEvent veto = vetoes.get(vetoes.size() - 1);
        assertTrue(veto.wasVetoed());
        assertEquals("The character \"?\" is not allowed.", veto.getVetoReason());

        field.setSelection(3);
        field.insert(".sql");
        assertEquals("out.sql", field.getText());
        assertFalse(vetoes.get(vetoes.size() - 1).wasVetoed());
        ValidationEvent valid = validations.get(validations.size() - 1);
        assertTrue(valid.getValidState());
        assertNull(valid.getInvalidReason());
        assertTrue(validater.isValid());

        // Clearing the text is not vetoed, but the empty result fails the not-null validater.
        field.setText("");
        ValidationEvent empty = validations.get(validations.size() - 1);
        assertFalse(empty.getValidState());
        assertEquals("A value is required.", empty.getInvalidReason());
        assertFalse(validater.isValid());
    }

    @Test
    public void blanksAreTrimmedUnlessAskedNotTo()
    {
        BaseTextInputValidater trimming = new BaseTextInputValidater(field);
        trimming.addValidater(new NotNullTextValidater());
        trimming.addTextChangedListener(recorder);
        // Three spaces are trimmed to an empty string before the not-null check, so they fail.
        field.setText("   ");
        assertFalse(validations.get(validations.size() - 1).getValidState());

        trimming.setNoTrimTextOnValidation(true);
        // With trimming off the spaces themselves are the value and count as present.
        field.setText("    ");
        assertTrue(validations.get(validations.size() - 1).getValidState());
        assertTrue(trimming.isValid());
    }

    @Test
    public void movingToAnotherFieldDetachesTheFirst()
    {
        BaseTextInputValidater validater = new BaseTextInputValidater(field);
        validater.addVetoer(new CharListVetoer("?"));
        TextField other = new TextField(shell, 10);
        validater.setTextField(other);
        field.setText("a?");
        // The first field is no longer watched, so the refused character gets in.
        assertEquals("a?", field.getText());
        other.setText("a?");
        // The new field refuses the whole setText, so its text stays empty.
        assertEquals("", other.getText());
    }
}
