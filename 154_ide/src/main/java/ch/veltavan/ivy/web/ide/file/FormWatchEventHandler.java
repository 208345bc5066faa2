/*
 * Rebuilds a form when its .f.json file is modified. It finds the Eclipse resource, refreshes its
 * resource data model if stale, builds the form resources, and then reloads the project's workflow
 * elements under Sudo.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.form.build.JsonFormResourceBuilder;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.util.io.watcher.WatchEvent;

public class FormWatchEventHandler implements ProjectFileWatchEventHandler
{
  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    // Any event other than modified, a deletion for example, is ignored.
    if (!event.modified())
    {
      return;
    }
    // build existing
    var file = IProcessModelVersionInternal.of(pmv).getEclipseProject().findMember(event.path().toString());
    var rdm = FormManager.instance().getEditDataModelFor(file).getResourceDataModel();
    // The refresh runs before buildForm, so the build uses the file's current content.
    if (!rdm.isSynchron())
    {
      rdm.refresh();
    }
    JsonFormResourceBuilder.buildForm(rdm);
    Sudo.run(() -> ProjectService.loadWorkflowElements(pmv));
  }

  @Override
  public boolean applies(String path)
  {
    return path.endsWith(".f.json");
  }
}
