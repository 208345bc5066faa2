// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef;

/** The edit domain of one editor. */
public class DefaultEditDomain extends EditDomain
{
  private final Object editorPart;

  /** the editor part is kept as given (the stand-in needs nothing of it) */
  public DefaultEditDomain(Object editorPart)
  {
    this.editorPart = editorPart;
  }
}
