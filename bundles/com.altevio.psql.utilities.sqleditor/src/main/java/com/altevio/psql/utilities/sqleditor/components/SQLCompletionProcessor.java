/*
 * Content assist for SQL. It walks back from the caret over the characters SQLWordDetector accepts
 * and upper-cases that prefix. It then proposes every entry of the ISQLSyntax lists that starts
 * with the prefix, and each proposal replaces the prefix. Context information and auto-activation
 * characters are not offered.
 */
package com.altevio.psql.utilities.sqleditor.components;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.utils.ISQLSyntax;
import com.altevio.psql.utilities.sqleditor.utils.SQLWordDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes the SQL words (reserved words, functions, types, constants) that start with the word
 * before the caret, whatever its case.
 */
public class SQLCompletionProcessor implements IContentAssistProcessor, ISQLSyntax {

	/**
	 * The order of these lists sets the order of the proposals, and a word that is in two lists is
	 * proposed twice.
	 */
	private static final String[][] WORDS = { reservedwords, functions, types, constants };

	private SQLWordDetector detector = new SQLWordDetector();

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		int start = offset;
		try {
			// Example: "sel" typed at offsets 7 to 9 with a space at 6 and the caret at 10 gives
			// start 7 and prefix "SEL", so "SELECT" replaces 3 characters and the caret lands 6
			// characters after 7.
			while (start > 0 && detector.isWordPart(document.getChar(start - 1)))
				start--;
			// Locale.ROOT keeps the upper-casing independent of the user's locale. An empty
			// prefix, as after a space, matches every word.
			String prefix = document.get(start, offset - start).toUpperCase(Locale.ROOT);
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			for (String[] words : WORDS) {
				for (String word : words) {
					if (word.startsWith(prefix))
						proposals.add(new CompletionProposal(word, start, offset - start, word.length()));
				}
			}
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		} catch (BadLocationException e) {
			// An offset outside the document gives no proposals instead of an error.
			return new ICompletionProposal[0];
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return Messages.SQLEDITOR_ERROR_NOCONTEXT.get();
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
