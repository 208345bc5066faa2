/*
 * Refreshes the class loader repositories of a project and of every project returned by its
 * getAllDependentProjects, reporting a single-step task on the given progress monitor.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.runtime.IProgressMonitor;

public class JavaConfigurationSynchronizer
{
  private IIvyProject project;

  public JavaConfigurationSynchronizer(final IIvyProject project)
  {
    this.project = project;
  }

  /**
   * Updates the class loader repositories of the project and of all its dependent projects.
   *
   * @throws ResourceDataModelException
   * @throws PersistencyException
   */
  public void synchronize(IProgressMonitor monitor) throws PersistencyException, ResourceDataModelException
  {
    try
    {
      // One unit of work only; the finally block closes the monitor even when a repository update
      // throws.
      monitor.beginTask("Synchronize java configuration.", 1);
      monitor.subTask("");

      invalidateClassLoaderAndDataClasses(project);
      // The project itself is updated first, then each dependent project in the order the
      // collection yields them.
      for (IIvyProject dependency : project.getAllDependentProjects())
      {
        invalidateClassLoaderAndDataClasses(dependency);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private void invalidateClassLoaderAndDataClasses(IIvyProject ivyProject) throws ResourceDataModelException
  {
    ivyProject.getJavaConfiguration().getClassLoaderHolder().updateRepositories();
  }
}
