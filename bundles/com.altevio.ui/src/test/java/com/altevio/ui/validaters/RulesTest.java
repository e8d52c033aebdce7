/*
 * Exercises each vetoer and validater directly, with no widget, checking both the decision and the
 * reason text the user sees. Vetoers are called as vetoInsert(old text, resulting text, inserted
 * text, start, end) and give their reason through getVetoReason, which is null after a pass.
 * Validaters answer isValid and getInvalidReason, and the input validaters combine both kinds and
 * return a reason or null from checkTextValid.
 */
package com.altevio.ui.validaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.Facet;
import com.altevio.core.facets.FacetSet;
import com.altevio.ui.validaters.validate.InvalidStringStartTextValidater;
import com.altevio.ui.validaters.validate.NoopTextValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.validaters.veto.DecimalPlaceVetoer;
import com.altevio.ui.validaters.veto.DecimalRangeVetoer;
import com.altevio.ui.validaters.veto.HexOnlyInputVetoer;
import com.altevio.ui.validaters.veto.MaxLengthVetoer;
import com.altevio.ui.validaters.veto.NonLetterStartTextVetoer;
import com.altevio.ui.validaters.veto.NumericOnlyVetoer;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Each vetoer and validater rule with its message, as the callers use them: the whole text
 * offered as one insertion (vetoInsert("", "", text, 0, 0) or checkValid), or a result after an
 * edit.
 */
public class RulesTest
{
    @Test
    public void charListRefusesListedCharacterAndNamesIt()
    {
        CharListVetoer vetoer = new CharListVetoer("\\/:*?\"<>| ");
        // This vetoer judges the inserted text, the third argument, and names the refused
        // character it finds: the space in "a b.btr".
        assertTrue(vetoer.vetoInsert("", "", "a b.btr", 0, 0));
        assertEquals("The character \" \" is not allowed.", vetoer.getVetoReason());
        assertFalse(vetoer.vetoInsert("", "", "ab.btr", 0, 0));
        assertNull(vetoer.getVetoReason());
        // checkValid returns the veto reason for a whole text.
        assertEquals("The character \"?\" is not allowed.", vetoer.checkValid("what?"));
        assertFalse("deleting is never vetoed", vetoer.vetoInsert("a?", "a", "", 1, 2));
    }

    @Test
    public void nonLetterStartLooksAtTheResult()
    {
        NonLetterStartTextVetoer vetoer = new NonLetterStartTextVetoer();
        // Unlike the character list, this rule looks at the resulting text, the second argument,
        // so the inserted text may be empty here.
        assertTrue(vetoer.vetoInsert("", "1table", "", 0, 0));
        assertEquals("The value must start with a letter.", vetoer.getVetoReason());
        assertFalse(vetoer.vetoInsert("", "table1", "", 0, 0));
        assertFalse("an empty field may be left", vetoer.vetoInsert("a", "", "", 0, 1));
        // Inserting a space in front of a valid name is refused because the result no longer
        // starts with a letter.
        assertTrue(vetoer.vetoInsert("abc", " abc", " ", 0, 0));
    }

    @Test
    public void numericOnlyAllowsMinusOnlyWhenNegativeAllowed()
    {
        NumericOnlyVetoer positive = new NumericOnlyVetoer(false);
        assertFalse(positive.vetoInsert("1", "12", "2", 1, 1));
        // A lone minus is refused when negatives are not allowed, even though it would start a
        // number.
        assertTrue(positive.vetoInsert("", "-", "-", 0, 0));
        assertEquals("Only numbers are allowed.", positive.getVetoReason());
        assertTrue(positive.vetoInsert("1", "1a", "a", 1, 1));

        NumericOnlyVetoer signed = new NumericOnlyVetoer(true);
        // With negatives allowed, a lone minus passes so a negative number can be typed from the
        // first key.
        assertFalse(signed.vetoInsert("", "-", "-", 0, 0));
        assertFalse(signed.vetoInsert("-", "-12", "12", 1, 1));
        assertTrue("a minus sign only in front", signed.vetoInsert("12", "1-2", "-", 1, 1));
    }

    @Test
    public void decimalPlacesAreLimitedToTheScale()
    {
        DecimalPlaceVetoer vetoer = new DecimalPlaceVetoer(2);
        assertFalse(vetoer.vetoInsert("1.2", "1.23", "3", 3, 3));
        // The result "1.234" has three digits after the point, one more than the scale of 2; the
        // reason quotes the scale.
        assertTrue(vetoer.vetoInsert("1.23", "1.234", "4", 4, 4));
        assertEquals("At most 2 digits are allowed after the decimal point.", vetoer.getVetoReason());
        assertFalse("no point, no limit", vetoer.vetoInsert("123", "1234", "4", 3, 3));
    }

    @Test
    public void decimalRangeHoldsEachSignAgainstItsBound()
    {
        DecimalRangeVetoer tinyint = new DecimalRangeVetoer(new BigDecimal(-128), new BigDecimal(127));
        // The range is checked on the result: 127 is the upper bound itself and passes, 128 is one
        // above.
        assertFalse(tinyint.vetoInsert("12", "127", "7", 2, 2));
        assertTrue(tinyint.vetoInsert("12", "128", "8", 2, 2));
        assertEquals("The value must be between -128 and 127.", tinyint.getVetoReason());
        // A lone minus passes because the lower bound is negative; with a lower bound of 0,
        // further down, it is refused.
        assertFalse(tinyint.vetoInsert("", "-", "-", 0, 0));
        assertFalse(tinyint.vetoInsert("-12", "-128", "8", 3, 3));
        // -128 equals the lower bound and passes; -129 is below it.
        assertTrue(tinyint.vetoInsert("-12", "-129", "9", 3, 3));
        assertTrue(tinyint.vetoInsert("1", "1x", "x", 1, 1));
        // Text that is not a number gets the numeric message rather than the range message.
        assertEquals("Only numbers are allowed.", tinyint.getVetoReason());
        assertFalse("partial numbers pass while typing", tinyint.vetoInsert("1", "1.", ".", 1, 1));

        DecimalRangeVetoer unsigned = new DecimalRangeVetoer(BigDecimal.ZERO, new BigDecimal(255));
        assertTrue(unsigned.vetoInsert("", "-", "-", 0, 0));

        DecimalRangeVetoer unbounded = new DecimalRangeVetoer(null, null);
        // With both bounds null nothing is limited, even a value too large for a long.
        assertFalse(unbounded.vetoInsert("", "-99999999999999999999.5", "-99999999999999999999.5", 0, 0));
    }

    @Test
    public void maxLengthCountsCharactersOrBytesOfTheEncoding()
    {
        MaxLengthVetoer chars = new MaxLengthVetoer(5);
        assertFalse(chars.vetoInsert("abcd", "abcde", "e", 4, 4));
        // Five characters fit a limit of 5; the sixth is refused and the reason quotes the limit.
        assertTrue(chars.vetoInsert("abcde", "abcdef", "f", 5, 5));
        assertEquals("The value cannot be longer than 5.", chars.getVetoReason());

        MaxLengthVetoer utf8 = new MaxLengthVetoer("UTF-8", 4);
        // With an encoding the limit counts bytes: each e-acute is two bytes in UTF-8, so two fit
        // the limit of 4.
        assertFalse(utf8.vetoInsert("\u00e9", "\u00e9\u00e9", "\u00e9", 1, 1));
        assertTrue("three e-acute are six bytes", utf8.vetoInsert("\u00e9\u00e9", "\u00e9\u00e9\u00e9", "\u00e9", 2, 2));

        MaxLengthVetoer notACharset = new MaxLengthVetoer("Name too long", 4);
        // A string that is no charset name does not make the vetoer refuse: three characters
        // against a limit of 4 pass.
        assertFalse(notACharset.vetoInsert("\u00e9\u00e9", "\u00e9\u00e9\u00e9", "\u00e9", 2, 2));
    }

    @Test
    public void hexOnlyRefusesOtherLetters()
    {
        HexOnlyInputVetoer vetoer = new HexOnlyInputVetoer();
        // Letters a to f pass in either case; "g" lies outside them.
        assertFalse(vetoer.vetoInsert("", "0aF9", "0aF9", 0, 0));
        assertTrue(vetoer.vetoInsert("0a", "0ag", "g", 2, 2));
        assertEquals("Only hexadecimal digits (0-9, A-F) are allowed.", vetoer.getVetoReason());
    }

    @Test
    public void validatersGiveTheirReasons()
    {
        NotNullTextValidater notNull = new NotNullTextValidater();
        assertFalse(notNull.isValid(""));
        assertEquals("A value is required.", notNull.getInvalidReason());
        // A single space counts as a value, since this validater does not trim.
        assertTrue(notNull.isValid(" "));
        assertNull(notNull.getInvalidReason());

        assertTrue(new NoopTextValidater().isValid(""));

        // The true flag makes the comparison ignore case, so "x$file" is refused; the reason
        // quotes the listed start, not the typed one.
        InvalidStringStartTextValidater start = new InvalidStringStartTextValidater(new String[] { " ", "X$" }, true);
        assertFalse(start.isValid("x$file"));
        assertEquals("The value cannot start with \"X$\".", start.getInvalidReason());
        assertTrue(start.isValid("file"));
        InvalidStringStartTextValidater caseSensitive = new InvalidStringStartTextValidater(new String[] { "X$" }, false);
        // With the flag false the comparison is case-sensitive and "x$file" passes.
        assertTrue(caseSensitive.isValid("x$file"));
    }

    @Test
    public void excludedStringsAndFacetNamesAreRefused() throws Exception
    {
        // No text field; the true flag ignores case when matching excluded strings.
        ExcludeStringsTextInputValidater names = new ExcludeStringsTextInputValidater(null, true);
        names.addExcludeString("MASTER");
        // The reason quotes the checked text, "master", not the excluded "MASTER".
        assertEquals("The name \"master\" is already in use.", names.checkTextValid("master"));
        assertNull(names.checkTextValid("bob"));

        ExcludeStringsTextInputValidater exact = new ExcludeStringsTextInputValidater(null, false);
        exact.addExcludeString("MASTER");
        assertNull(exact.checkTextValid("master"));

        // A facet set whose children are the two facets inserted by loadChildren; the validater
        // refuses their names.
        FacetSet tables = new FacetSet("tables")
        {
            protected void loadChildren()
            {
                insert(new Facet("Billing") {});
                insert(new Facet("Person") {});
            }
        };
        FacetSetExcludeNamesValidater facetNames = new FacetSetExcludeNamesValidater(null, tables, true);
        assertEquals("The name \"PERSON\" is already in use.", facetNames.checkTextValid("PERSON"));
        assertNull(facetNames.checkTextValid("Course"));
    }

    @Test
    public void checkTextValidRunsVetoersBeforeValidaters()
    {
        BaseTextInputValidater validater = new BaseTextInputValidater();
        validater.addVetoer(new MaxLengthVetoer(3));
        validater.addValidater(new NotNullTextValidater());
        // "abcd" is refused by the length vetoer before the not-null validater is asked.
        assertEquals("The value cannot be longer than 3.", validater.checkTextValid("abcd"));
        assertEquals("A value is required.", validater.checkTextValid(""));
        assertNull(validater.checkTextValid("abc"));
        assertTrue("without a field there is nothing to be invalid", validater.isValid());
    }
}
