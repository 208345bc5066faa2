package ch.veltavan.ivy.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectExternalDatabaseConfigurationManager;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManagerZ;
import ch.veltavan.ivy.project.internal.IvyProjectProvider;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.inject.ProvidedBy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * An ivy project: the project of a process model version together with its Eclipse project.
 */
@ProvidedBy(IvyProjectProvider.class)
public interface IIvyProject
{
  /**
   * @return the process model version the project is deployed to
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * @return the project
   */
  Project project();

  /**
   * @return the Eclipse project
   */
  IProject getProject();

  /**
   * @return the projects this project requires directly
   */
  Set<IIvyProject> getRequiredProjects();

  /**
   * @return the projects this project requires directly or indirectly
   */
  Set<IIvyProject> getAllRequiredProjects();

  /**
   * @return the projects that require this project directly
   */
  Set<IIvyProject> getDependentProjects();

  /**
   * @return the projects that require this project directly or indirectly
   */
  Set<IIvyProject> getAllDependentProjects();

  /**
   * @return the name of the Eclipse project
   */
  String getName();

  /**
   * @return the version of the project's format
   */
  IvyProjectVersion getVersion();

  /**
   * @return the project's own ivy preferences
   */
  IEclipsePreferences getIvyProjectSpecificPreferences();

  /**
   * Builds the project (generates its sources and compiles them).
   */
  void build();

  /**
   * Removes what {@link #build()} produced.
   */
  void clean();

  /**
   * @return true if the project cannot be changed (e.g. a packed ivy archive)
   */
  boolean isImmutable();

  /**
   * @return the workflow view of the process model version the project is deployed to
   */
  IWorkflowProcessModelVersion getWorkflowProcessModelVersion();

  /**
   * @return the IvyScript engine of the project
   */
  IIvyScriptEngine getIvyScriptEngine();

  /**
   * @return the IvyScript class repository of the project
   */
  IIvyScriptClassRepository getIvyScriptClassRepository();

  /**
   * @return the class loader of the project's java classes
   */
  ClassLoader getProjectClassLoader();

  /**
   * @return the java configuration of the project
   */
  IJavaConfiguration getJavaConfiguration();

  /**
   * @return the library configuration of the project
   */
  ILibraryConfiguration getLibrary();

  /**
   * @return the manager of the project's library configuration
   */
  IProjectLibraryConfigurationManager getProjectLibraryConfigurationManager();

  /**
   * @return the manager of the project's data classes
   */
  IProjectDataClassManager getProjectDataClassManager();

  /**
   * @return the manager of the project's configurations, or null if no configuration manager runs
   */
  IProjectConfigurationManager getProjectConfigurationManager();

  /**
   * @return the manager of the project's user dialogs
   */
  IProjectUserDialogManager getProjectUserDialogManager();

  /**
   * @return the manager of the project's rich dialogs, or null if no rich dialog manager runs
   */
  IProjectRichDialogManager getProjectRichDialogManager();

  /**
   * @return the manager of the project's web service configurations
   */
  IProjectWebserviceProvider getProjectWebServiceConfigurationManager();

  /**
   * @return the manager of the project's rest client configurations
   */
  IProjectRestClientsManager getProjectRestClientConfigurationManager();

  /**
   * @return the manager of the project's test users
   */
  IProjectUserConfigurationManager getProjectUserConfigurationManager();

  /**
   * @return the content management system of the project
   */
  IContentManagementSystem getContentManagementSystem();

  /**
   * @param monitor not used
   * @return the external database configurations (with their environment configurations) of the
   *         project's external database data models
   */
  default Set<IExternalDatabaseDefaultConfiguration> getExternalDatabases(IProgressMonitor monitor)
  {
    Set<IExternalDatabaseDefaultConfiguration> databases = new LinkedHashSet<>();
    for (var provider : IResourceDataModelProviderManager.instance().getResourceDataModelProviders())
    {
      if (provider.getProjectDataModelFor(getProject()) instanceof IProjectExternalDatabaseConfigurationManager manager)
      {
        manager.getExternalDatabaseConfigurationContainers(monitor, false)
                .forEach(container -> databases.addAll(container.getExternalDatabaseConfigurations()));
      }
    }
    return databases;
  }

  /**
   * @return the facade that holds the z-based process models of the project
   */
  default ZFacade getZFacade()
  {
    return ((IProjectProcessManagerZ)IProjectProcessManager.of(project())).getZFacade();
  }

  /**
   * @return the manager of the z-based process data models of the project
   */
  default ch.veltavan.ivy.process.IProjectProcessManager getProjectProcessManager()
  {
    return ProcessNavigationUtil.getProjectProcessManager(getProject());
  }

  /**
   * @return the ivy class of the default data class of the project, or null if there is none
   */
  default IIvyClass<?> getDefaultDataClassType()
  {
    String name = getProjectDataClassManager().getDefaultDataClassName();
    IIvyScriptClassRepository repository = getIvyScriptClassRepository();
    return repository.hasIvyClass(name) ? repository.getIvyClassForName(name) : null;
  }

  /**
   * @param project an Eclipse project
   * @return the ivy project of the Eclipse project, or null if it is none
   */
  static IIvyProject of(IProject project)
  {
    if (project == null)
    {
      return null;
    }
    return IIvyProjectManager.instance().getIvyProject(project);
  }

  /**
   * @param pmv a process model version
   * @return the ivy project deployed to the process model version, or null if it has none
   */
  static IIvyProject of(IProcessModelVersion pmv)
  {
    if (pmv == null)
    {
      return null;
    }
    return IIvyProjectManager.instance().getIvyProject(pmv);
  }

  /**
   * @param project a project
   * @return the ivy project of the project, or null if it is none
   */
  static IIvyProject of(Project project)
  {
    if (project == null)
    {
      return null;
    }
    return of(IProcessModelVersion.of(project));
  }

  /**
   * @return the ivy project of the current process model version, or null if there is none
   */
  static IIvyProject current()
  {
    return of(IProcessModelVersion.current());
  }
}
