package com.altevio.psql.utilities.ui.validators;

import com.altevio.core.facets.IFacetSet;
import com.altevio.ui.validaters.ExcludeStringsTextInputValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.validaters.veto.MaxLengthVetoer;
import com.altevio.ui.validaters.veto.NonLetterStartTextVetoer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Text;

/**
 * Vetoers refuse edits that break a rule, and NotNullTextValidater is the one validater. Names
 * from a facet set can also be excluded.
 */
public class DBObjectNameValidator extends ExcludeStringsTextInputValidater {

    public final static int MAXLENGTH = 20;
    /**
     * Refused characters are backslash, slash, colon, asterisk, question mark, double quote, angle
     * brackets, pipe and space.
     */
    public final static String INVALIDCHARS = "\\/:*?\"<>| ";
    
    /**
     * Contstructor with text control, maximum length, 
     * the list of invalid characters, and the facets used to determine 
     * excluded strings.
     */
    public DBObjectNameValidator(Text control, IFacetSet facetStrings, int maxLength, String excludeChars) throws CoreException{
        // Chaining through this(...) installs the vetoers and validater before the facet names are
        // added as excluded strings.
        this(control, maxLength, excludeChars);
        excludeFacetStrings(facetStrings);
    }

    /**
     * Contstructor with text control, maximum length, 
     * and the facets used to determine excluded strings.
     */
    public DBObjectNameValidator(Text control, IFacetSet facetStrings, int maxLength) throws CoreException{
    	this(control, maxLength);
    	excludeFacetStrings(facetStrings);
    }
    
    public void excludeFacetStrings(IFacetSet facetSet) throws CoreException {
    	// A null facet set adds no excluded strings, so only the vetoers and validater apply.
    	if (facetSet == null)
    		return;
		String[] facetStrings = facetSet.getNames();
		for (int i=0;i<facetStrings.length;i++) {
			addExcludeString(facetStrings[i]);
		}
	}

    /**
     * Contstructor with text control and the facets used 
     * to determine excluded strings.
     */
    public DBObjectNameValidator(Text control, IFacetSet facetStrings) throws CoreException{
    	// The default limit is MAXLENGTH (20 characters), and INVALIDCHARS supplies the refused
    	// characters.
    	this(control, facetStrings, MAXLENGTH);
    }

    
    /**
     * Contstructor with text control and maximum length.
     */
    public DBObjectNameValidator(Text control, int maxLength){
    	this(control, maxLength, INVALIDCHARS);
    }
    
    /**
     * Contstructor with text control, maximum length, 
     * and the list of invalid characters.
     */
    public DBObjectNameValidator(Text control, int maxLength, String excludeChars){
        // Every constructor ends here, so all instances get the same rule set. Only the length
        // limit and the character list differ.
        super(control, true);
        addVetoer(new MaxLengthVetoer(maxLength));
        addVetoer(new CharListVetoer(excludeChars));
        addVetoer(new NonLetterStartTextVetoer());
        addValidater(new NotNullTextValidater());
    }

    /**
     * Contstructor with text control.
     */
    public DBObjectNameValidator(Text control){
    	this(control, MAXLENGTH);
    }
    
    /**
     * Contstructor without a text control.
     */
    public DBObjectNameValidator(){
    	this(null);
    }
}
