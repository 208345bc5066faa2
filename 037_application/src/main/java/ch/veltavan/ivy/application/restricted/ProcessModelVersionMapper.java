/*
 * Maps Eclipse resources, Eclipse projects and classes to the owning PMV. Resources go through
 * their project, projects are looked up by name in the application configuration manager, and
 * classes are resolved through their class loader.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Utility methods to map resources, projects and classes to a ProcessModelVersion
 */
public interface ProcessModelVersionMapper
{

  static IProcessModelVersion from(IResource resource)
  {
    // Eclipse returns no project for the workspace root, which yields null here.
    IProject project = resource.getProject();
    if (project == null)
    {
      return null;
    }
    return from(project);
  }

  static IProcessModelVersion from(IProject project)
  {
    if (project == null)
    {
      return null;
    }
    // Lookup is by project name only, and it depends on the manager being an
    // ApplicationConfigurationManager.
    return ((ApplicationConfigurationManager) IApplicationConfigurationManager.instance()).
            getProcessModelVersionByName(project.getName());
  }

  static IProcessModelVersion from(Class<?> type)
  {
    // Resolution goes through the class loader that loaded the type.
    return ClassLoaderServiceImpl.pmv(type);
  }
}
