// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.ui.common.sash;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/** The action bar contributor of a sash editor: also told when its active nested editor changes. */
public abstract class NestedEditorActionBarContributor extends EditorActionBarContributor
{
  /** the active nested editor changed */
  public void setInnerActivePage(IEditorPart activeEditor)
  {
  }

  @Override
  public void setActiveEditor(IEditorPart targetEditor)
  {
    super.setActiveEditor(targetEditor);
    if (targetEditor instanceof SashEditorPart sashEditor)
    {
      setInnerActivePage(sashEditor.getActiveEditor());
    }
  }
}
