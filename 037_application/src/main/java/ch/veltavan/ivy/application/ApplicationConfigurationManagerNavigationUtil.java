/*
 * Static lookups that lead from Eclipse resources, projects and classes to their process model
 * version and application. A resource is resolved through its project, and a project through the
 * engine-wide configuration manager instance. Registering a class and looking one up both go
 * through ClassLoaderServiceImpl. A null project gives null instead of a lookup.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ApplicationConfigurationManagerNavigationUtil
{
  public static IProcessModelVersion getProcessModelVersion(IResource resource)
  {
    // Eclipse returns a null project for the workspace root, so that case ends in null.
    IProject project = resource.getProject();
    if (project == null)
    {
      return null;
    }
    return getProcessModelVersion(project);
  }

  public static IApplication getApplication(IProject project)
  {
    IProcessModelVersion pmv = getProcessModelVersion(project);
    // A project without a version gives null rather than an exception.
    return pmv == null ? null : pmv.getApplication();
  }

  /**
   * All applications share the one manager of this engine.
   */
  public static IApplicationConfigurationManager getApplicationConfigurationManager(@SuppressWarnings("unused") IApplication application)
  {
    // The argument is ignored, so every application gets the same manager.
    return IApplicationConfigurationManager.instance();
  }

  public static IProcessModelVersion getProcessModelVersion(IProject project)
  {
    if (project == null)
    {
      return null;
    }
    return IApplicationConfigurationManager.instance().getProcessModelVersion(project);
  }

  public static void registerProcessModelVersion(Class<?> type, IProcessModelVersion pmv)
  {
    ClassLoaderServiceImpl.register(type, pmv);
  }

  public static IProcessModelVersion getProcessModelVersion(Class<?> type)
  {
    return ClassLoaderServiceImpl.pmv(type);
  }

}
