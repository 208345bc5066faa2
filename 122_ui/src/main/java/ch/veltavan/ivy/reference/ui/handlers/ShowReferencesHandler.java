package ch.veltavan.ivy.reference.ui.handlers;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.reference.ui.IReferenceView;
import ch.veltavan.ivy.reference.ui.RootReferenceObject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens reference view showing in first level all children of
 * the currently selected element.
 */
public class ShowReferencesHandler extends AbstractHandler
{
  /**
   * Must match the id the reference view is declared with, or the root is never set.
   */
  private static final String REFERENCE_VIEW_ID = "ch.veltavan.ivy.reference.ui.ReferenceView";

  @Override
  public Object execute(ExecutionEvent event)
  {
    ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
    showReferences(currentSelection, false);
    return null;
  }

  /**
   * Opens reference view showing given object.
   *
   * @param selection selection the root object of the tree the reference view will show
   * @param inverse if true, all parents elements will be shown in the first level
   *   else all children
   */
  protected void showReferences(ISelection selection, boolean inverse)
  {
    if (selection instanceof IStructuredSelection struct)
    {
      // Only the first element counts. A multi-selection roots the view at its first item, and an
      // empty selection does nothing.
      Object element = struct.getFirstElement();
      if (element != null)
      {
        IViewPart viewPart = EclipseUiUtil.EclipseViewUtil.showView(REFERENCE_VIEW_ID);
        // Does nothing if the opened part is not a reference view.
        if (viewPart instanceof IReferenceView view)
        {
          view.setRootReferenceObject(new RootReferenceObject(element, inverse));
        }
      }
    }
  }
}
