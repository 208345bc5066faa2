/*
 * Handles a copy command by putting the resources in the current selection on the clipboard as a
 * resource transfer, so a later paste can pick them up.
 */
package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.ResourceTransfer;

public class CopyRefactoringHandler extends AbstractHandler
{

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    List<IResource> selectedResources = EclipseSelectionUtil.getSelectedResources(HandlerUtil.getCurrentSelection(event));
    // The clipboard is bound to the active site's display and disposed in the finally block even
    // when setting the contents throws, releasing its operating system resources.
    Clipboard clipboard = new Clipboard(HandlerUtil.getActiveSite(event).getShell().getDisplay());
    try
    {
      clipboard.setContents(new Object[] { selectedResources.toArray(new IResource[selectedResources.size()]) }, new Transfer[] { ResourceTransfer.getInstance() });
    } finally
    {
      clipboard.dispose();
    }
    
    return null;
  }
}
