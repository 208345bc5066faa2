/*
 * Finds the editor on the active workbench page whose input resource is a given process's
 * resource. The process is saved directly only when no such editor is found.
 */
package ch.veltavan.ivy.designer.process.ui.util;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class EclipseIvyProjectUtils
{
  private static final Logger LOGGER = Logger.getPackageLogger(EclipseIvyProjectUtils.class);

  public static void storeFileIfEditorNotOpen(final IProcess ivyProcess)
  {
    var editor = getEditorThatShowsProcess(ivyProcess);
    if (editor == null)
    {
      try
      {
        ivyProcess.save();
      }
      catch (ResourceDataModelException ex)
      {
        // A failed save is logged rather than thrown, so callers do not learn about it.
        LOGGER.error("could not save ivyprocess", ex);
      }
    }
  }

  public static IEditorReference getEditorThatShowsProcess(final IProcess ivyProcess)
  {
    // A one-element array lets the lambda, which runs on the UI thread, hand its result back to
    // this method.
    final IEditorReference[] references = new IEditorReference[1];
    // syncExec runs the lookup on the SWT display thread and blocks until it finishes, because
    // workbench pages must be accessed from that thread.
    Display.getDefault().syncExec(() ->
    {
      try
      {
        IWorkbenchPage activeWorkbenchPage = EclipseUiUtil.getActiveWorkbenchPage();
        if (activeWorkbenchPage == null)
        {
          // With no active page the result stays null.
          return;
        }
  
        for (IEditorReference editor : activeWorkbenchPage.getEditorReferences())
        {
          IResource res = editor.getEditorInput().getAdapter(IResource.class);
          // Editors are matched by IResource equality, and the first matching editor is returned.
          if (res != null && res.equals(ivyProcess.getResource()))
          {
            references[0] = editor;
            return;
          }
        }
      }
      catch (PartInitException ex)
      {
        // If an editor's input cannot be obtained, the error is logged and the result stays null.
        LOGGER.error("could not determine editor for ivyprocess", ex);
      }
    });
    return references[0];
  }
}
