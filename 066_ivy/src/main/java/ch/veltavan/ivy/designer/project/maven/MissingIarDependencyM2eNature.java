/*
 * Offers a quick fix for m2e markers reporting that no version of an iar dependency is available,
 * when that dependency exists in the workspace as a plain project without the Maven nature. The
 * marker message is parsed into coordinates, and the workspace library with the same group and
 * artifact id is found. Running the fix enables the Maven nature on that project, then asks m2e to
 * update the configuration of the project that carries the marker.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.m2e.MavenNature;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.swt.graphics.Image;

public class MissingIarDependencyM2eNature extends IvyWorkspaceMarkerResolution {
  public static String MAVEN_DEPENDENCY_PROBLEM_MARKER_ID = "org.eclipse.m2e.core.maven2Problem.dependency";
  private static final Logger LOGGER = Logger.getLogger(MissingIarDependencyM2eNature.class);


  /**
   * Each rejection is a case this fix cannot handle: an unparsable message, no matching workspace
   * library, a packed archive target, or a target that already has the Maven nature.
   */
  @Override
  public boolean canResolve(IMarker marker) {
    var m2eMarker = new M2eMarker(marker);
    if (m2eMarker.isM2eDepIssue()
            && m2eMarker.isIarDependency()) {

      DefaultArtifact dependency = parse(m2eMarker.getMessage());
      if (dependency == null) {
        return false;
      }
      Optional<IProject> target = findInWorkspace(dependency);
      if (target.isEmpty()) {
        return false;
      }
      IProject wsTarget = target.get();
      if (IvyArchiveUtils.isIvyArchiveProject(wsTarget)) {
        return false;
      }
      if (MavenNature.isPresent(wsTarget)) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Example: "No versions available for g:a:iar:[1.0,) within specified range" yields group g,
   * artifact a, extension iar and version [1.0,). Fewer than four colon-separated parts give null.
   */
  private static DefaultArtifact parse(String message) {
    var noVersion = "No versions available for ";
    var inRange = " within specified range";
    if (!message.startsWith(noVersion)) {
      return null;
    }
    var dependencyRaw = StringUtils.substringBetween(message, noVersion, inRange);

    // StringUtils.split drops empty tokens, so adjacent colons produce no empty parts.
    var parts = StringUtils.split(dependencyRaw, ":");
    if (parts.length < 4) {
      return null;
    }
    return new DefaultArtifact(parts[0], parts[1], parts[2], parts[3]);
  }

  /**
   * Matching uses only group and artifact id, ignoring version and extension.
   */
  private static Optional<IProject> findInWorkspace(DefaultArtifact art) {
    var target = new ID(art.getGroupId(), art.getArtifactId());
    Optional<ILibraryConfiguration> matchingLib = findWorkspaceLib(target);
    return matchingLib.map(ILibraryConfiguration::getEclipseProject);
  }

  /**
   * An error while reading the library configurations is treated as no match.
   */
  private static Optional<ILibraryConfiguration> findWorkspaceLib(ID target) {
    try {
      return ILibraryConfigurationManager.instance()
              .getLibraryConfigurations().stream()
              .filter(lib -> Objects.equals(lib.getId(), target))
              .findAny();
    } catch (ResourceDataModelException ex) {
      return Optional.empty();
    }
  }

  @Override
  public Image getImage() {
    return (Image) IconFactory.get().getComponents16();
  }

  @Override
  public String getLabel() {
    return "Enable the maven nature in the dependent project";
  }

  /**
   * Checks the nature again before enabling it, so a project that already has it is left alone and
   * no update runs.
   */
  @Override
  public void run(IMarker marker) {
    var dependency = parse(new M2eMarker(marker).getMessage());
    findInWorkspace(dependency).ifPresent(target -> {
      if (!MavenNature.isPresent(target)) {
        MavenNature.enable(target);
        update(marker.getResource().getProject());
      }
    });
  }

  /**
   * Asks m2e to update the configuration of the project carrying the marker, after its dependency
   * has gained the Maven nature; errors are logged, not thrown.
   */
  private static void update(IProject dependee) {
    try {
      MavenPlugin.getProjectConfigurationManager().updateProjectConfiguration(dependee, new NullProgressMonitor());
    } catch (CoreException ex) {
      LOGGER.error("Failed to update maven project configuration of " + dependee, ex);
    }
  }

}
