package com.altevio.psql.utilities.ddfbuilder.util;

import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.ITextValidater;
import com.altevio.ui.validaters.validate.NoopTextValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.NumericOnlyVetoer;

import org.eclipse.swt.widgets.Text;

public class NumericOnlyValidater extends BaseTextInputValidater	
{
	public NumericOnlyValidater(Text textCtrl, boolean isAllowEmpty, boolean isInitialState)
	{
		// Keystrokes are filtered by a numeric-only vetoer.
		super(textCtrl);
		addVetoer(new NumericOnlyVetoer(false));
		// In the initial state, or when empty text is allowed, nothing is checked; otherwise the text must not be empty.
		addValidater((isInitialState || isAllowEmpty) ? (ITextValidater) new NoopTextValidater() : new NotNullTextValidater());		
	}
}
