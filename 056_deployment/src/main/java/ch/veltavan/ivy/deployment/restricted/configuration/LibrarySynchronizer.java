/*
 * Checks that the project's library configuration does not collide with a library owned by another
 * process model version of the same application, then synchronizes the library configuration with
 * the server. Progress is a 300-unit task split into three 100-unit slices: configuration lookup,
 * conflict check and server synchronization.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Synchronizes the library configuration of the project. Deployment fails if a
 * library matching the project's library already exists in another process model
 * version of the application.
 */
public class LibrarySynchronizer
{
  private IIvyProject project;

  public LibrarySynchronizer(final IIvyProject project)
  {
    this.project = project;
  }

  public void synchronize(IProgressMonitor monitor, IDeploymentLogger deploymentLogger) throws PersistencyException,
          Exception
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Deploy library.", 300);
    monitor.subTask("");
    deploymentLogger.info("Deploying library configuration...");
    
    try
    {
      ILibraryConfiguration library = null;

      // ensure that another project with the same id doesn't exists
      SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
      IProjectLibraryConfigurationManager libConfigMgr = project.getProjectLibraryConfigurationManager();
      // Only the first configuration found in the current and all required projects is checked;
      // any further ones are ignored, and with none the conflict check is skipped.
      Iterator<?> libConfigs = libConfigMgr.getDataModels(
              ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, subMonitor).getModels().iterator();
      if (libConfigs.hasNext())
      {
        library = (ILibraryConfiguration) libConfigs.next();
      }

      if (library != null)
      {
        for (ILibrary existingLibrary : project.getProcessModelVersion().getApplication().getLibraries())
        {
          // A match in the project's own process model version is not a conflict, so redeploying
          // the same version passes; a match in another version aborts before anything is
          // synchronized with the server.
          if (library.matches(existingLibrary) && !existingLibrary.getProcessModelVersion().equals(project.getProcessModelVersion()))
          {
            throw new Exception("Cannot deploy project because there already exists a library that has the id '"
                    + library.getId().toRuntimeId() + "' and version '" + library.getVersion() + "'");
          }
        }
      }
      // Accounts for the conflict-check slice: 100 for the lookup, 100 here and 100 for the server
      // synchronization make up the 300 units.
      monitor.worked(100);
      project.getProjectLibraryConfigurationManager().synchronizeWithServer(
              new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL), deploymentLogger);
      deploymentLogger.info("Successful deployed library configuration.\r\n");
    }
    finally
    {
      monitor.done();
    }
  }
}
