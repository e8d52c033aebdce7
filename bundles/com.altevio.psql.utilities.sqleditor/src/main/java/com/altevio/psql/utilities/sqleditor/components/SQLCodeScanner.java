/*
 * Colors SQL text for the editor by splitting it into tokens. The constructor builds the tokens
 * from the plugin's shared color provider and installs an ordered rule list: comments, quoted
 * strings, whitespace, then one word rule. That word rule maps the reserved words, functions,
 * types and constants from the implemented syntax interface to bold colored tokens, and text that
 * no rule claims gets the default color.
 */
package com.altevio.psql.utilities.sqleditor.components;

import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.utils.CaseInsensitiveWordRule;
import com.altevio.psql.utilities.sqleditor.utils.ColorProvider;
import com.altevio.psql.utilities.sqleditor.utils.ISQLSyntax;
import com.altevio.psql.utilities.sqleditor.utils.SQLWhiteSpaceDetector;
import com.altevio.psql.utilities.sqleditor.utils.SQLWordDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;

public class SQLCodeScanner extends RuleBasedScanner implements ISQLSyntax {
    /**
     * Creates SQL code scanner object.
     *
     */
    public SQLCodeScanner() {
        super();
        setTokensAndRules();
    }

    /**
     * Builds the highlighting tokens and scanning rules.
     */
    private void setTokensAndRules() {
    	ColorProvider cp = SqlEditorPlugin.getDefault().getColorProvider();

        Token keywordToken = new Token(new TextAttribute(
        		cp.getColor(ColorProvider.KEYWORD), null, SWT.BOLD));

        Token functionToken = new Token(new TextAttribute(
        		cp.getColor(ColorProvider.FUNCTION), null, SWT.BOLD));

        Token typeToken = new Token(new TextAttribute(
        		cp.getColor(ColorProvider.TYPE), null, SWT.BOLD));

        Token stringToken = new Token(new TextAttribute(
        		cp.getColor(ColorProvider.STRING)));

        Token singleCommentToken = new Token(
                new TextAttribute(cp
                        .getColor(ColorProvider.SINGLE_LINE_COMMENT)));

        Token otherToken = new Token(new TextAttribute(cp
                .getColor(ColorProvider.DEFAULT)));

        // Characters that match no rule, such as operators and punctuation, come back with the
        // default color.
        setDefaultReturnToken(otherToken);

        // Rules are tried in list order at each position, so comment and string rules come first:
        // a keyword after -- or inside quotes is colored as comment or string.
        List rules = new ArrayList();

        // Add rule for single line comments.
        rules.add(new EndOfLineRule("//", singleCommentToken));

        // Add rule for single line comments.
        rules.add(new EndOfLineRule("--", singleCommentToken));

        // Add rule for strings and character constants.
        rules.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        // Backslash escapes both quote kinds, so \' inside a single-quoted literal does not end
        // the string.
        rules.add(new SingleLineRule("'", "'", stringToken, '\\'));

        // Add generic whitespace rule.
        rules.add(new WhitespaceRule(new SQLWhiteSpaceDetector()));

        // Add word rule for reserved words and other words
        CaseInsensitiveWordRule wordRule = new CaseInsensitiveWordRule(new SQLWordDetector(), otherToken);
        // Words the detector reads that appear in no list fall back to otherToken, the same as the
        // default.
        for (int i = 0; i < reservedwords.length; i++) {
            wordRule.addWord(reservedwords[i], keywordToken);
        }
        // Add word rule for functions
        for (int i = 0; i < functions.length; i++) {
            wordRule.addWord(functions[i], functionToken);
        }

        // Add word rule for types
        for (int i = 0; i < types.length; i++) {
            wordRule.addWord(types[i], typeToken);
        }

        // Add word rule for constants
        for (int i = 0; i < constants.length; i++) {
            // Constants reuse typeToken, so they share the type color and bold style.
            wordRule.addWord(constants[i], typeToken);
        }
        rules.add(wordRule);

        // setRules takes an array, so the list is copied into one sized to the rule count.
        IRule[] result = new IRule[rules.size()];
        rules.toArray(result);
        setRules(result);
    }
}
