/*
 * Tells the highlighting scanner which characters separate words, using Java's whitespace test.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects the whitespace between IvyScript words.
 */
public class IvyScriptWhitespaceDetector implements IWhitespaceDetector
{
  @Override
  public boolean isWhitespace(char c)
  {
    // Tabs and line breaks count as whitespace, but a no-break space does not.
    return Character.isWhitespace(c);
  }
}
