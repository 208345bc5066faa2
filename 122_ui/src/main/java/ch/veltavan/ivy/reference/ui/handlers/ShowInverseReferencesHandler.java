package ch.veltavan.ivy.reference.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens reference view with inverse references setting showing in
 * first level all parents of the currently selected element.
 */
public class ShowInverseReferencesHandler extends ShowReferencesHandler
{
  @Override
  public Object execute(ExecutionEvent event)
  {
    ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
    // Same as the parent handler, except that true makes the first tree level list parents.
    showReferences(currentSelection, true);
    return null;
  }
}
