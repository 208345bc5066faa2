// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.core.internal.provisional;

/** The state of formatting: the indent of the current level. */
public class HTMLFormatContraints
{
  private String currentIndent = "";

  public String getCurrentIndent()
  {
    return currentIndent;
  }

  public void setCurrentIndent(String currentIndent)
  {
    this.currentIndent = currentIndent;
  }
}
