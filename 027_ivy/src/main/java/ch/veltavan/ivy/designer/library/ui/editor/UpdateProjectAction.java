/*
 * Toolbar action that forces a Maven update of the project behind the form page's editor input,
 * showing progress and the m2e log in a dialog. runWithEvent registers the dialog as an M2eLog
 * listener, runs the update as a forked, non-cancelable operation, and unregisters the dialog
 * afterwards. The update runs inside a temporary context in which auto import is enabled. When the
 * page is a required-projects page, it is refreshed once the update completes.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import ch.veltavan.ivy.designer.library.ui.editor.required.RequiredProjectsFormPage;
import ch.veltavan.ivy.designer.m2e.M2eLog;
import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.designer.preferences.maven.MavenPreferences;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Force maven to update a project to update the classpath
 * of associated required libraries.
 */
public class UpdateProjectAction extends Action
{
  private final FormPage page;

  public UpdateProjectAction(FormPage page)
  {
    this.page = page;
    setToolTipText("Import required Axon ivy projects");
    setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
                                    "org.eclipse.m2e.core.ui", "icons/update_dependencies.png"));
  }

  @Override
  public void runWithEvent(Event event)
  {
    UpdateProjectProgressDialog dialog = new UpdateProjectProgressDialog(page.getEditorSite().getShell());
    // The dialog is added before the run starts, so log entries from the whole update reach it.
    M2eLog.instance().addListener(dialog);
    try
    {
      // true forks the work off the UI thread; false makes it non-cancelable.
      dialog.run(true, false, this::runWithProgress);
    }
    catch (Exception ex)
    {
      // Checked exceptions from the run, such as invocation or interruption failures, are rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }
    finally
    {
      // Removal happens in finally, so the dialog stops receiving entries even when the run fails.
      M2eLog.instance().removeListener(dialog);
    }
  }
  
  private void runWithProgress(final IProgressMonitor monitor)
  {
    // Auto import is enabled only for the duration of this update, whatever the user's preference
    // is.
    MavenPreferences.enableAutoImportTemporaryContext().runInContext(() -> runInContext(monitor));
  }
  
  private void runInContext(final IProgressMonitor monitor)
  {
    // The editor input must adapt to a file, and the file's containing project is the one updated.
    IFile project = page.getEditorInput().getAdapter(IFile.class);
    // runSync blocks until the forced update finishes, so the refresh below runs after it.
    M2eProjectIntegration.update(new IProject[] {project.getProject()})
      .forced()
      .runSync(monitor);
    FormPage page = this.page;
    // Other page types are not refreshed.
    if (page instanceof RequiredProjectsFormPage)
    {
      RequiredProjectsFormPage reqPage = ((RequiredProjectsFormPage)page);
      reqPage.refresh();
    }
  }
}
