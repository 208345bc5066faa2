package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects IvyScript words: they start and continue like Java identifiers.
 */
public class IvyScriptKeywordDetector implements IWordDetector
{
  @Override
  public boolean isWordStart(char c)
  {
    return Character.isJavaIdentifierStart(c);
  }

  @Override
  public boolean isWordPart(char c)
  {
    return Character.isJavaIdentifierPart(c);
  }
}
