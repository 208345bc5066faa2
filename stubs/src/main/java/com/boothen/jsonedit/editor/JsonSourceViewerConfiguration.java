// Stand-in for a JSON editor plug-in for Eclipse (outside code that no registry serves); written from the callers in this tree.
package com.boothen.jsonedit.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Configures a source viewer for JSON: strings, numbers and the literals true, false and null are
 * coloured.
 */
public class JsonSourceViewerConfiguration extends TextSourceViewerConfiguration
{
  private static final Color STRING_COLOR = new Color(42, 0, 255);
  private static final Color NUMBER_COLOR = new Color(0, 128, 0);
  private static final Color LITERAL_COLOR = new Color(127, 0, 85);

  /**
   * @param editor the editor that shows the viewer, or null for a viewer outside an editor (this
   *          stand-in configures both alike)
   * @param preferenceStore the preferences of the viewer
   */
  public JsonSourceViewerConfiguration(ITextEditor editor, IPreferenceStore preferenceStore)
  {
    super(preferenceStore);
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
  {
    PresentationReconciler reconciler = new PresentationReconciler();
    reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
    DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(createScanner());
    reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
    return reconciler;
  }

  private static RuleBasedScanner createScanner()
  {
    IToken string = new Token(new TextAttribute(STRING_COLOR));
    IToken number = new Token(new TextAttribute(NUMBER_COLOR));
    IToken literal = new Token(new TextAttribute(LITERAL_COLOR, null, SWT.BOLD));

    WordRule literals = new WordRule(new IWordDetector()
    {
      @Override
      public boolean isWordStart(char c)
      {
        return Character.isLetter(c);
      }

      @Override
      public boolean isWordPart(char c)
      {
        return Character.isLetter(c);
      }
    });
    literals.addWord("true", literal);
    literals.addWord("false", literal);
    literals.addWord("null", literal);

    RuleBasedScanner scanner = new RuleBasedScanner();
    scanner.setRules(new IRule[] {
        new SingleLineRule("\"", "\"", string, '\\'),
        new NumberRule(number),
        literals,
        new WhitespaceRule(Character::isWhitespace)});
    return scanner;
  }
}
