// Stand-in for org.eclipse.lemminx.commons.BadLocationException of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.commons;

public class BadLocationException extends Exception
{
  public BadLocationException(String message)
  {
    super(message);
  }
}
