/*
 * Listens for workbench part activation. When the activated part has the id GLSP_ID and is an
 * EditorPart, the listener hands that editor's selection provider to the ViewSelector, together
 * with a supplier of the process data model for the edited file. The listener registers itself
 * when it is constructed; unregister removes it and makes the selector stop tracking.
 */
package ch.veltavan.ivy.designer.process.ui.editor.selection;

import ch.veltavan.ivy.designer.process.ui.editor.ProcessEditorIds;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.eclipse.util.PartListener2Adapater;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Optional;

import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.EditorPart;

public class ProcessEditorListener extends PartListener2Adapater
{
  private final ViewSelector selector;

  public ProcessEditorListener(ViewSelector selector)
  {
    this.selector = selector;
    // Registration happens in the constructor. If no part service is available, nothing is
    // registered and no error is raised.
    register();
  }

  private void register()
  {
    var partService = EclipseUiUtil.getPartService();
    if (partService != null)
    {
      partService.addPartListener(this);
    }
  }

  public void unregister()
  {
    var partService = EclipseUiUtil.getPartService();
    if (partService != null)
    {
      partService.removePartListener(this);
    }
    // Tracking stops even when the part service could not be found.
    selector.untrack();
  }

  @Override
  public void partActivated(IWorkbenchPartReference partRef)
  {
    // Other parts are ignored, so the selector keeps following the last process editor that was
    // activated.
    processEditor(partRef)
          .ifPresent(editor -> selector.track(
                  editor.getSite().getSelectionProvider(),
                  () -> getProcessRdm(editor)));
  }

  private IProcess getProcessRdm(EditorPart part)
  {
    var input = part.getEditorInput();
    // Editor inputs that are not files give a null process.
    if (input instanceof IFileEditorInput fileInput)
    {
      var file = fileInput.getFile();
      try
      {
        var process = IProcessManager.instance().getDataModelFor(file);
        if (process == null)
        {
          return null;
        }
        return process;
      }
      catch (ResourceDataModelException ex)
      {
        // The checked data model exception is rethrown unchecked, so it reaches whoever called the
        // supplier.
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  private static Optional<EditorPart> processEditor(IWorkbenchPartReference partRef)
  {
    if (!ProcessEditorIds.GLSP_ID.equals(partRef.getId()))
    {
      return Optional.empty();
    }

    // Passing true restores the part if it has not been created yet.
    var part = partRef.getPart(true);
    if (part == null)
    {
      return Optional.empty();
    }
    if (part instanceof EditorPart editorPart)
    {
      return Optional.of(editorPart);
    }
    return Optional.empty();
  }

}
