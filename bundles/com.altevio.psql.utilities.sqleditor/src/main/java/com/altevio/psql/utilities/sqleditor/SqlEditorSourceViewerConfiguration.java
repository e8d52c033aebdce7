/*
 * Configures the SQL source viewer: a hover for statement help, content assist, and syntax
 * colouring per partition. The partition names "sql_code" and "sql_multiline_comment" must match
 * SqlEditorDocumentProvider.TYPES, because the assistant and reconciler look up their handlers by
 * the content type the partitioner assigns. Text in the default content type is handled like SQL
 * code.
 */
package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.sqleditor.components.SQLCompletionProcessor;
import com.altevio.psql.utilities.sqleditor.utils.ColorProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

public class SqlEditorSourceViewerConfiguration extends SourceViewerConfiguration
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// A new hover per call, whatever the content type, so each hover keeps its own keyword
		// state.
		return new SqlTextHover();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		// Only default content and "sql_code" get a processor, so no proposals are offered inside
		// multi-line comments.
		assistant.setContentAssistProcessor(new SQLCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(new SQLCompletionProcessor(), "sql_code");
		assistant.enableAutoActivation(true);
		// Proposals pop up automatically 250 ms after an activation character is typed.
		assistant.setAutoActivationDelay(250);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
		// The context-information background is RGB (0, 191, 255), fetched through the plugin's
		// shared ColorProvider.
		assistant.setContextInformationPopupBackground(SqlEditorPlugin.getDefault().getColorProvider().getColor(new RGB(0, 191, 255)));

		return assistant;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler= new PresentationReconciler();

		// Each content type needs both a damager and a repairer; default content is coloured by
		// the SQL code scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(SQLEditor.getSQLCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// With no rules, this scanner returns its default token for every character, so a whole
		// comment partition gets the single comment colour.
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(new Token(new TextAttribute(SqlEditorPlugin.getDefault().getColorProvider().getColor(ColorProvider.MULTI_LINE_COMMENT))));
		dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, "sql_multiline_comment");
		reconciler.setRepairer(dr, "sql_multiline_comment");

		// A separate damager/repairer instance for "sql_code", using the same SQL code scanner.
		dr = new DefaultDamagerRepairer(SQLEditor.getSQLCodeScanner());
		reconciler.setDamager(dr, "sql_code");
		reconciler.setRepairer(dr, "sql_code");
        
		return reconciler;
	}
}
