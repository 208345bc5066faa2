package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.web.ide.builder.IvyDataClassBuilder;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.util.io.watcher.WatchEvent;

public class DataClassWatchEventHandler implements ProjectFileWatchEventHandler
{

  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    // A newly created file also arrives here as a modified event, so the class is built from
    // scratch.
    if (event.modified())
    {
      // build existing
      IvyDataClassBuilder.build(pmv, event.path());
      // finally refresh data to propagate changes
      var file = IProcessModelVersionInternal.of(pmv).getEclipseProject().findMember(event.path().toString());
      // Expects the edit data model of a data class file. Refreshing it after the build
      // propagates the change to its users.
      var rdm = IDataClassManager.instance().getEditDataModelFor(file).getResourceDataModel();
      if (!rdm.isSynchron())
      {
        rdm.refresh();
      }
    }
    else if (event.deleted())
    {
      // remove data finally
      IvyDataClassBuilder.remove(pmv, event.path());
      Sudo.run(() -> ProjectService.deploy(pmv));
    }

  }

  @Override
  public boolean applies(String path)
  {
    return DataClassFileExtensions.isDataClass(path);
  }
}
