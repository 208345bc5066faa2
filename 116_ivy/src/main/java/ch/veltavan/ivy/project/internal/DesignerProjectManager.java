/*
 * Finds or creates the process model version for a project inside one named application, so the
 * first call builds it and later calls return the same one. createProcessModelVersion runs the
 * chain: first the application, then the process model named after the project, then version 1. A
 * newly created model is activated at once, and a newly created version is both activated and
 * released.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;

import java.net.URI;
import java.nio.file.Path;

public class DesignerProjectManager
{
  private final IApplicationRepository apps = IApplicationRepository.instance();
  private final String appName;

  public DesignerProjectManager(String appName)
  {
    this.appName = appName;
  }

  public IProcessModelVersion createProcessModelVersion(String projectName, URI location)
  {
    var app = getOrCreateDesignerApplication();
    var pm = getOrCreateProcessModel(app, projectName);
    // A null location gives a version with no directory instead of failing in Path.of.
    var directory = (location == null) ? null : Path.of(location);
    var pmv = getOrCreatePmv(pm, projectName, directory);
    return pmv;
  }

  public IApplication getOrCreateDesignerApplication()
  {
    IApplication app = apps.findByName(appName).orElse(null);
    if (app == null)
    {
      app = apps.create(appName);
    }
    return app;
  }

  private IProcessModel getOrCreateProcessModel(IApplication app, String projectName)
  {
    var pm = app.findProcessModel(projectName);
    if (pm == null)
    {
      pm = app.createProcessModel(projectName);
      pm.activate();
    }
    return pm;
  }

  private IProcessModelVersion getOrCreatePmv(IProcessModel pm, String projectName, Path directory)
  {
    // Only version 1 is looked up; when it already exists, projectName and directory are ignored.
    var pmv = pm.findProcessModelVersion(1);
    if (pmv == null)
    {
      pmv = pm.createProcessModelVersion(projectName, directory);
      pmv.activate();
      pmv.release();
    }
    return pmv;
  }
}
