/*
 * Passes every structured selection change on to the graphical editor's handleSelectionFromSE and
 * ignores all other selection kinds.
 */
package ch.veltavan.ivy.designer.webeditor.editors.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GraphicalEditor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SESelectionListener extends SelectionChangedListenerExtension
{
  private GraphicalEditor fGraphicalEditor;

  public SESelectionListener(GraphicalEditor graphicalEditor)
  {
    fGraphicalEditor = graphicalEditor;
  }

  @Override
  protected boolean shouldHandle(ISelection selection)
  {
    // instanceof is false for null, so a null selection is skipped as well.
    return selection instanceof IStructuredSelection;
  }

  @Override
  protected void handleSelectionChanged(ISelection selection)
  {
    fGraphicalEditor.handleSelectionFromSE(selection);
  }
}
