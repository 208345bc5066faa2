package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectChangedListener;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.MavenProjectChangedEvent;

/**
 * Provides the ivy archive (iar) dependencies of an ivy project in the workspace, whenever Maven
 * (re)reads its pom: an archive that no workspace project provides is linked from the local Maven
 * repository, a packed archive project of another version is replaced by the required version.
 * Projects that are not packed archives are used as they are; a version that other projects
 * reject is only reported.
 */
public class IarProjectDependencyProvider implements IMavenProjectChangedListener {

  private static final Logger LOGGER = Logger.getLogger(IarProjectDependencyProvider.class);
  private static final String IAR_TYPE = "iar";

  @Override
  public void mavenProjectChanged(List<MavenProjectChangedEvent> events, IProgressMonitor monitor) {
    for (MavenProjectChangedEvent event : events) {
      if (event.getKind() == MavenProjectChangedEvent.KIND_REMOVED || event.getMavenProject() == null) {
        continue;
      }
      try {
        provideDependencies(event.getMavenProject(), monitor);
      } catch (CoreException ex) {
        LOGGER.error("Failed to provide the ivy archive dependencies of " + event.getMavenProject().getProject(), ex);
      }
    }
  }

  private void provideDependencies(IMavenProjectFacade facade, IProgressMonitor monitor) throws CoreException {
    IIvyProject host = IIvyProjectManager.instance().getIvyProject(facade.getProject());
    if (host == null) {
      return;
    }
    var workspace = new IvyProjectWorkspace();
    List<Path> toLink = new ArrayList<>();
    for (Artifact artifact : facade.getMavenProject(monitor).getArtifacts()) {
      if (!IAR_TYPE.equals(artifact.getType()) || artifact.getFile() == null) {
        continue;
      }
      var result = workspace.workspaceAction(host.project(), artifact);
      switch (result.action()) {
        case INSTALL:
          toLink.add(artifact.getFile().toPath());
          break;
        case UPDATE:
          remove(result.existing(), monitor);
          toLink.add(artifact.getFile().toPath());
          break;
        case CONFLICT:
          LOGGER.warn("Ivy archive " + artifact + " required by " + host.getName()
                  + " is not provided: its version is rejected by " + result.conflicts());
          break;
        case KEEP:
        case COMPLY:
        default:
          break;
      }
    }
    if (!toLink.isEmpty()) {
      IIvyProjectManager.instance().importer()
              .ivyArchives(toLink.toArray(Path[]::new))
              .run(monitor);
    }
  }

  /**
   * Removes the packed archive project from the workspace; its archive stays where it is.
   */
  private static void remove(ch.veltavan.ivy.project.model.Project packed, IProgressMonitor monitor) throws CoreException {
    IProject project = EclipseProjectMapper.from(packed);
    if (project != null && project.exists()) {
      project.delete(false, true, monitor);
    }
  }
}
