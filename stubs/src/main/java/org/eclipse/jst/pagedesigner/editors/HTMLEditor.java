// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.jst.pagedesigner.ui.common.sash.SashEditorPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/** The page designer's editor: panes of nested editors, one of them the source text editor. */
public abstract class HTMLEditor extends SashEditorPart
{
  /** the source text editor among the panes, or null */
  public StructuredTextEditor getTextEditor()
  {
    for (IEditorPart editor : getEditors())
    {
      if (editor instanceof StructuredTextEditor textEditor)
      {
        return textEditor;
      }
    }
    return null;
  }
}
