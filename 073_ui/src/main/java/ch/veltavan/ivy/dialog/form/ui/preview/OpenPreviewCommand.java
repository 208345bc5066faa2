/*
 * Opens the engine preview for the dialog behind the active editor. It resolves the editor's file
 * to a user dialog, turns that dialog's preview path into an external engine URL and opens the
 * URL. findUserDialog is shared with the visibility tester, so both agree on which files have a
 * preview.
 */
package ch.veltavan.ivy.dialog.form.ui.preview;

import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.dialog.configuration.FormNameExtensions;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.rdm.ProjectFormManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.EngineUriResolver;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenPreviewCommand extends AbstractHandler {

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    IWorkbenchPartSite partSite =HandlerUtil.getActivePart(event).getSite();
    IWorkbenchPage activePage = partSite.getPage();
    // Without an active page there is no editor to preview, so the command ends.
    if(activePage == null) {
      return null;
    }
    IEditorPart editor = activePage.getActiveEditor();
    IEditorInput input = editor.getEditorInput();
    // Only file-backed editors are handled; any other input falls through to the final return.
    if(input instanceof IFileEditorInput) {
      IFileEditorInput fileInput = (IFileEditorInput) input;
      IUserDialog userDialog = findUserDialog(fileInput);
      if (userDialog == null) {
        return null;
      }

      // The preview path is resolved against the engine's external base URI, so the opened URL is
      // absolute.
      String url = EngineUriResolver.instance().external().resolve(userDialog.previewUrl()).toString();
      EngineUIPlugin.openUrl(url);
    }
    return null;
  }

  @SuppressWarnings("restriction")
  static IUserDialog findUserDialog(IFileEditorInput fileInput) {
    IProject project = fileInput.getFile().getProject();
    if(FormNameExtensions.isForm(fileInput.getFile())) {
      ProjectFormManager manager = ProjectFormManager.of(project);
      JsonForm form = manager.getDataModelFor(fileInput.getFile());
      if (form != null) {
        return form.getUserDialog();
      }
    }

    IIvyProject iProject = IIvyProject.of(project);
    IFolder parent = (IFolder) fileInput.getFile().getParent();
    String userDialogId = UserDialogNameUtil.getUserDialogId(parent);
    IProjectUserDialogManager manager = IProjectUserDialogManager.of(iProject.project());
    return manager.findUserDialog(userDialogId);
  }

}
