/*
 * Wraps a process model version and its Eclipse project as one project object. It hands out
 * dependency sets, version, preferences, build and clean, plus the per-project managers. Most
 * getters look their manager up on each call from the project model or the process model version,
 * so no manager is cached here. Equality and hash rest only on the process model version, while
 * the Eclipse project and display text are fixed at construction. Build and clean either go
 * through the Eclipse builder or, for other project implementations, run the source generators and
 * the Java compiler directly.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.builder.IIvySourceGenerator;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.JavaCompiler;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class IvyProject implements IIvyProject
{
  private final IvyProjectManager projectManager;
  private final IProject project;
  private final IProcessModelVersion pmv;
  private final String toString;

  /**
   * Package-private; pmv must be non-null because the Eclipse project is read from it right away
   * and its name goes into the cached toString text.
   */
  IvyProject(IvyProjectManager projectManager, IProcessModelVersion pmv)
  {
    API.checkNotNull(pmv, "pmv");
    API.checkNotNull(projectManager, "projectManager");
    this.projectManager = projectManager;
    this.project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    this.pmv = pmv;
    this.toString = project.getName() + " (" + pmv + ")";
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  @Override
  public Project project()
  {
    return pmv.project();
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public Set<IIvyProject> getRequiredProjects()
  {
    // Reads the direct requirements from the library configuration and maps each library back to
    // its project. The three sibling methods differ only in which dependency view they read:
    // transitive requirements, direct dependents or transitive dependents.
    var libs = ILibraryConfiguration.of(project()).dependencies().directlyRequired();
    return libs.stream().map(lib -> IIvyProject.of(lib.project())).collect(Collectors.toSet());
  }

  @Override
  public Set<IIvyProject> getAllRequiredProjects()
  {
    var libs = ILibraryConfiguration.of(project()).dependencies().transitiveRequired();
    return libs.stream().map(lib -> IIvyProject.of(lib.project())).collect(Collectors.toSet());
  }

  @Override
  public Set<IIvyProject> getDependentProjects()
  {
    var libs = ILibraryConfiguration.of(project()).dependencies().directlyDependent();
    return libs.stream().map(lib -> IIvyProject.of(lib.project())).collect(Collectors.toSet());
  }

  @Override
  public Set<IIvyProject> getAllDependentProjects()
  {
    var libs = ILibraryConfiguration.of(project()).dependencies().transitiveDependent();
    return libs.stream().map(lib -> IIvyProject.of(lib.project())).collect(Collectors.toSet());

  }

  @Override
  public String getName()
  {
    return project.getName();
  }

  @Override
  public IvyProjectVersion getVersion()
  {
    return IvyProjectVersion.of(project);
  }

  /**
   * sets the version of this project
   *
   * @param version - the new version
   */
  public void setVersion(int version)
  {
    // Writes the number into the project preferences; nothing in this object holds the version, so
    // no field needs updating.
    new IvyProjectPrefs(project).setVersion(version);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Two wrappers are equal when their process model versions are equal, whatever manager created
    // them; hashCode uses the same value to keep the equals contract.
    if (obj instanceof IvyProject other)
    {
      return pmv.equals(other.pmv);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return pmv.hashCode();
  }

  @Override
  public IEclipsePreferences getIvyProjectSpecificPreferences()
  {
    var prefs = new IvyProjectPrefs(project);
    return prefs.load();
  }

  @Override
  public String toString()
  {
    return toString;
  }

  @Override
  public void build()
  {
    // The Eclipse builder path is taken only for projects backed by the internal workspace
    // resource implementation; any other IProject implementation bypasses Eclipse builders
    // entirely.
    if (project instanceof org.eclipse.core.internal.resources.Project)
    {
      try
      {
        project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
      }
      catch (CoreException ex)
      {
        // Wrapped unchecked because this method declares no checked exception.
        throw new RuntimeException(ex);
      }
    }
    else
    {
      // Generation runs first, so the compiler sees whatever sources the generators produced.
      getIvyGenerators().forEach(IIvySourceGenerator::generate);
      JavaCompiler.of(project).compile();
    }
  }

  @Override
  public void clean()
  {
    if (project instanceof org.eclipse.core.internal.resources.Project)
    {
      try
      {
        project.build(IncrementalProjectBuilder.CLEAN_BUILD, new NullProgressMonitor());
      }
      catch (CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    else
    {
      // Mirrors build: generators remove their output first, then the compiler output is cleaned.
      getIvyGenerators().forEach(IIvySourceGenerator::clean);
      JavaCompiler.of(project).clean();
    }
  }

  private List<IIvySourceGenerator> getIvyGenerators()
  {
    // A fresh generator is made from each provider for this project on every call, in the
    // providers' order.
    return projectManager.getIvySourceGeneratorProviders().stream()
            .map(provider -> provider.of(project()))
            .toList();
  }

  @Override
  public boolean isImmutable()
  {
    // A project counts as immutable exactly when it is an ivy archive project; nothing else is
    // checked.
    return IvyArchiveUtils.isIvyArchiveProject(getProject());
  }

  @Override
  public IWorkflowProcessModelVersion getWorkflowProcessModelVersion()
  {
    return IWorkflowProcessModelVersion.of(pmv);
  }

  @Override
  public IIvyScriptEngine getIvyScriptEngine()
  {
    return getProjectDataClassManager().getIvyScriptEngine();
  }

  @Override
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return getProjectDataClassManager().getIvyScriptClassRepository();
  }

  @Override
  public ClassLoader getProjectClassLoader()
  {
    return getJavaConfiguration().getClassLoader();
  }

  @Override
  public IJavaConfiguration getJavaConfiguration()
  {
    return IJavaConfiguration.of(project());
  }

  @Override
  public ILibraryConfiguration getLibrary()
  {
    return ILibraryConfiguration.of(project());
  }

  @Override
  public IProjectLibraryConfigurationManager getProjectLibraryConfigurationManager()
  {
    return IProjectLibraryConfigurationManager.of(project());
  }

  @Override
  public IProjectDataClassManager getProjectDataClassManager()
  {
    return IProjectDataClassManager.of(project());
  }

  @Override
  public IProjectConfigurationManager getProjectConfigurationManager()
  {
    // The configuration manager registers the adapter from a process model version while it runs.
    return pmv.getAdapter(IProjectConfigurationManager.class);
  }

  @Override
  public IProjectUserDialogManager getProjectUserDialogManager()
  {
    return IProjectUserDialogManager.of(project());
  }

  @Override
  public IProjectRichDialogManager getProjectRichDialogManager()
  {
    // The rich dialog manager registers the adapter from a process model version while it runs.
    return pmv.getAdapter(IProjectRichDialogManager.class);
  }

  @Override
  public IProjectWebserviceProvider getProjectWebServiceConfigurationManager()
  {
    // Web service and user configuration come from global managers keyed by the process model
    // version, unlike most siblings, which are keyed by the project model.
    return IWebserviceConfigManager.instance().getProjectDataModelFor(pmv);
  }

  @Override
  public IProjectRestClientsManager getProjectRestClientConfigurationManager()
  {
    return IProjectRestClientsManager.of(project());
  }

  @Override
  public IProjectUserConfigurationManager getProjectUserConfigurationManager()
  {
    return IUserConfigurationManager.instance().getProjectDataModelFor(pmv);
  }

  @Override
  public IContentManagementSystem getContentManagementSystem()
  {
    // The cast fails with ClassCastException if cms() returns something that is not an
    // IContentManagementSystem.
    return IContentManagementSystem.class.cast(ContentManagementManager.instance().cms(project()));
  }

}
