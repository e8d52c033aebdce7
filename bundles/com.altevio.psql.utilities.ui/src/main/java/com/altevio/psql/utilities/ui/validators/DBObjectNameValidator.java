package com.altevio.psql.utilities.ui.validators;

import com.altevio.core.facets.IFacetSet;
import com.altevio.ui.validaters.ExcludeStringsTextInputValidater;
import com.altevio.ui.validaters.validate.InvalidStringStartTextValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.validaters.veto.MaxLengthVetoer;
import com.altevio.ui.validaters.veto.NonLetterStartTextVetoer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Text;

/**
 * A special purpose <samp>TextValidater</samp> used to make sure
 * a TextControls contain the correct string representation of a database 
 * object name (user, group, table, column, schema constraint...).
 */
public class DBObjectNameValidator
	extends ExcludeStringsTextInputValidater
{
	//
	//final constants
	//

	public final static int MAXLENGTH = 20;

	//
	//constructors
	//

	/**
	 * Constructor.
	 * 
	 * @param msg the database encoding the length is counted in (bytes); null counts characters
	 * @param control the text control to validate
	 * @param maxChars maximum number of characters allowed in the field
	 * @param invalidChars the characters which will break this rule
	 */
	public DBObjectNameValidator(String msg, Text control, int maxChars, String invalidChars)
	{
		this(msg, control, maxChars, invalidChars, true);
	}

	/**
	 * Constructor.
	 * 
	 * @param encoding the database encoding the length is counted in (bytes); null counts characters
	 * @param control the text control to validate
	 * @param maxChars maximum number of characters allowed in the field
	 * @param invalidChars the characters which will break this rule
	 * @param ignoreCase whether excluded names match without regard to case
	 */
	public DBObjectNameValidator(String encoding, Text control, int maxChars, String invalidChars, boolean ignoreCase)
	{
		// The control is null when the widget-less constructor is used.
		super(control,ignoreCase);

		//add vetoer
		addVetoer(new MaxLengthVetoer(encoding, maxChars));

		addVetoer(new CharListVetoer(invalidChars));

		//table, column, etc names must start with a letter
		addVetoer(new NonLetterStartTextVetoer());

		//add validater for empty text
		addValidater(new NotNullTextValidater());

		//invalid string starts attr
		String invalidStrStarts[] = new String[]{" "};
		// The only start string listed is a single space.
		addValidater(new InvalidStringStartTextValidater(invalidStrStarts, false));
	}

	/**
	 * Constructor. Uses the default msg.
	 * 
	 * @param control the text control to validate
	 * @param maxChars maximum number of characters allowed in the field
	 * @param invalidChars the characters which will break this rule
	 */
	public DBObjectNameValidator(Text control, int maxChars, String invalidChars)
	{
		// A null message is handed to MaxLengthVetoer.
		this(null, control, maxChars, invalidChars);
	}

	/**
	 * Constructor. Non widgit based validator
	 * 
	 * @param maxChars maximum number of characters allowed in the field
	 * @param invalidChars the characters which will break this rule
	 */
	public DBObjectNameValidator(int maxChars, String invalidChars)
	{
		// This resolves to the (Text, int, String) overload with a null control, so no widget is
		// attached.
		this(null,maxChars, invalidChars);
	}

	/**
	 * Constructor. ExcludeFacetStrings is called.
	 * 
	 * @param control the text control to validate
	 * @param excludeFacetStrings strings which should be excluded from the defined object name
	 * @param maxChars maximum number of characters allowed in the field
	 * @param invalidChars the characters which will break this rule
	 * @throws CoreException error getting strings to exclude
	 */
	public DBObjectNameValidator(
		Text control,
		IFacetSet excludeFacetStrings,
		int maxChars,
		String invalidChars)
		throws CoreException
	{
		// Facet names are excluded only after every vetoer and validator from the main constructor
		// has been added.
		this(control, maxChars,invalidChars);

		excludeFacetStrings(excludeFacetStrings);
	}

	/**
	 * Constructor. ExcludeFacetStrings is called.
	 * 
	 * @param ignoreCase whether excluded names match without regard to case
	 * @throws CoreException error getting strings to exclude
	 */
	public DBObjectNameValidator(Text control, IFacetSet excludeFacetStrings, int maxChars, String invalidChars,
		boolean ignoreCase) throws CoreException
	{
		this(null, control, maxChars, invalidChars, ignoreCase);

		excludeFacetStrings(excludeFacetStrings);
	}

	//
	//main methods
	//

	/**
	 * If this is a facet based check addExcludeString is 
	 * called on all the available facet names.
	 * 
	 * @param facetStrings strings that should be excluded
	 * @throws CoreException error getting strings to exclude
	 */
	public void excludeFacetStrings(IFacetSet facetStrings)
		throws CoreException
	{
		// A null facet set means there is nothing to exclude and is not an error.
		if (facetStrings == null)
		{
			return;
		}

		// A CoreException from getNames reaches the caller, so the four-argument constructor then
		// fails. An empty array excludes nothing.
		String strControlLabelsToExclude[] = facetStrings.getNames();

		for (int idx = 0; idx < strControlLabelsToExclude.length; idx++)
		{
			addExcludeString(strControlLabelsToExclude[idx]);
		}
	}
}
