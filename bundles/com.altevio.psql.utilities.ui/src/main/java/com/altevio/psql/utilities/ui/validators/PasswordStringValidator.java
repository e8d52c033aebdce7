package com.altevio.psql.utilities.ui.validators;

import com.altevio.ui.validaters.ExcludeStringsTextInputValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.validaters.veto.MaxLengthVetoer;

import org.eclipse.swt.widgets.Text;

public class PasswordStringValidator extends ExcludeStringsTextInputValidater {

    /**
     * The one-argument constructor uses these defaults: at most 8 characters, with semicolon,
     * question mark and double quote refused.
     */
    private final static int MAXLENGTH = 8;
    private final static String INVALIDCHARS = ";?\"";
    
    /**
     * Constructor with text control, invalid characters, and max length.
     */
    public PasswordStringValidator(Text controlText, String invalidCharList, int maxLength){
    	// Unlike DBObjectNameValidator, no first-character rule is added and no strings are
    	// excluded.
    	super(controlText, true);
        addVetoer(new CharListVetoer(invalidCharList));
        addVetoer(new MaxLengthVetoer(maxLength));
        addValidater(new NotNullTextValidater());
    }
    
    /**
     * Constructor with text control, using the default invalid characters and max length.
     */
    public PasswordStringValidator(Text controlText){
    	this(controlText, INVALIDCHARS, MAXLENGTH);
    }
}
