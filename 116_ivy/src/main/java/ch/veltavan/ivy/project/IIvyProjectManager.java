package ch.veltavan.ivy.project;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;
import ch.veltavan.ivy.builder.IIvySourceGeneratorProvider;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.internal.IvyProjectManager;

import com.google.inject.ImplementedBy;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Manages the ivy projects of the process model versions.
 */
@ImplementedBy(IvyProjectManager.class)
public interface IIvyProjectManager extends IManager
{
  /**
   * Creates a new ivy project in the designer application.
   *
   * @param initParams what the new project is made of
   * @param progressMonitor the progress monitor
   * @return the new project
   */
  IIvyProject createIvyProject(ProjectInitParameters initParams, IProgressMonitor progressMonitor);

  /**
   * Creates a new ivy project in the designer application without progress reporting.
   */
  default IIvyProject createIvyProject(ProjectInitParameters initParams)
  {
    return createIvyProject(initParams, new NullProgressMonitor());
  }

  /**
   * Creates a new ivy project in an existing process model version.
   *
   * @param initParams what the new project is made of
   * @param pmv the process model version
   * @return the new project
   */
  IIvyProject createIvyProjectOnEngine(ProjectInitParameters initParams, IProcessModelVersion pmv);

  /**
   * @return the designer application; created if it does not exist yet
   */
  IApplication getOrCreateDesignerApplication();

  /**
   * @param project an Eclipse project
   * @return its ivy project, or null if it is none
   */
  IIvyProject getIvyProject(IProject project);

  /**
   * @param pmv a process model version
   * @return its ivy project, or null if it has no Eclipse project
   */
  IIvyProject getIvyProject(IProcessModelVersion pmv);

  /**
   * @param projectName the name of an Eclipse project
   * @return its ivy project, or null if it is none
   */
  IIvyProject getIvyProject(String projectName);

  /**
   * @return all ivy projects
   */
  List<IIvyProject> getIvyProjects();

  /**
   * @return the providers of the ivy source generators
   */
  List<IIvySourceGeneratorProvider> getIvySourceGeneratorProviders();

  /**
   * @param builderId the id of a builder
   * @return the provider of that builder, or null if none is registered
   */
  IIvyBuilderProvider getIvyBuilderProvider(String builderId);

  /**
   * @return an importer for projects and ivy archives
   */
  IIvyProjectImporter importer();

  /**
   * Exports a project with its maven dependencies to an ivy archive.
   *
   * @param ivyProject the project
   * @param ivyArchiveFile the archive to write
   */
  void exportIvyArchive(IIvyProject ivyProject, Path ivyArchiveFile);

  /**
   * Exports a project with the given maven dependencies to an ivy archive.
   *
   * @param ivyProject the project
   * @param ivyArchiveFile the archive to write
   * @param mavenDeps the maven dependencies to pack into the archive
   */
  void exportIvyArchive(IIvyProject ivyProject, Path ivyArchiveFile, List<Path> mavenDeps);

  /**
   * @return the ivy project manager
   */
  static IIvyProjectManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IIvyProjectManager.class);
  }
}
