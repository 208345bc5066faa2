/*
 * Decides how a Maven artifact required by a host project relates to the Eclipse workspace: it may
 * be absent, present as a plain project, or present as a packed archive whose version may clash
 * with other projects' requirements. Projects are matched by group and artifact id, taken from
 * each project's library configuration. For a packed archive with a different version,
 * workspaceAction asks each other Ivy project that requires the archive's library whether the new
 * version satisfies its specification. The outcome is a Result holding the chosen Action, the
 * matched project and, only for CONFLICT, the projects whose requirements reject the version.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.model.Project;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.maven.artifact.Artifact;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.m2e.core.embedder.ArtifactKey;

class IvyProjectWorkspace {

  /**
   * conflicts is filled only for CONFLICT; the two-argument constructor sets it to an empty
   * immutable list.
   */
  record Result(Action action, Project existing, List<Project> conflicts) {
    Result(Action action, Project existing) {
      this(action, existing, List.of());
    }
  }

  enum Action {

    /**
     * The artifact has no project with the same group and artifact id in the workspace.
     */
    INSTALL,

    /** a dependency will be updated */
    UPDATE,

    /** the dependency as we define it, can just be used in the workspace (just no-op) */
    KEEP,

    /** Meet the requirements by configuring this project */
    COMPLY,

    /** We have to remove stuff here */
    CONFLICT;
  }

  private final IIvyProjectManager projectManager;

  IvyProjectWorkspace() {
    this.projectManager = IIvyProjectManager.instance();
  }

  /**
   * Reads the workspace root again on each get(), including hidden projects, so each stream shows
   * projects added or removed since construction.
   */
  Supplier<Stream<Project>> workspaceProjects = ()->Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects(IContainer.INCLUDE_HIDDEN)).map(ProjectMapper::from);

  Predicate<Project> isIvyArchive = IvyArchiveUtils::isIvyArchiveProject;

  /**
   * Keys without a matching Ivy project add nothing, and matches that are not packed archives are
   * dropped.
   */
  List<Project> findPackedProjects(Set<ArtifactKey> keys) {
    return keys.stream()
        .flatMap(k->findIvyProject(k).stream())
        .filter(isIvyArchive)
        .toList();
  }

  Optional<Project> findIvyProject(ArtifactKey key) {
    return projectManager.getIvyProjects().stream()
            .map(IIvyProject::project)
            .filter(p -> Objects.equals(getKey(p), key))
            .findAny();
  }

  /**
   * Builds a key with a null classifier from the library id and raw version; a missing
   * configuration, or any exception while reading it, yields null.
   */
  static ArtifactKey getKey(Project p) {
    try {
      var config = ILibraryConfiguration.of(p);
      return Optional.ofNullable(config)
              .filter(Objects::nonNull)
              .map(l->new ArtifactKey(l.getId().groupId(), l.getId().id(), l.getVersion().getRaw(), null))
              .orElse(null);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Matches on group and artifact id only, so a workspace project with any version counts as a
   * match.
   */
  Optional<Project> findProject(Artifact artifact) {
    var key = new ArtifactKey(artifact);
    return workspaceProjects.get()
            .filter(proj -> matchesId(key, getKey(proj)))
            .findAny();
  }

  /**
   * A null key on either side never matches, so projects without a readable library configuration
   * are skipped.
   */
  private static boolean matchesId(ArtifactKey lhs, ArtifactKey rhs) {
    if (lhs == null || rhs == null) {
      return false;
    }
    return Objects.equals(lhs.groupId(), rhs.groupId())
        && Objects.equals(lhs.artifactId(), rhs.artifactId());
  }

  /**
   * Cases are checked in order: absence gives INSTALL, an unpacked match gives KEEP, and an equal
   * version gives KEEP. Only a packed archive with a different version reaches the dependency
   * check.
   */
  Result workspaceAction(Project host, Artifact artifact) {
    var matched = findProject(artifact);
    if (matched.isEmpty()) {
      // artifact is not in the workspace
      return new Result(Action.INSTALL, null);
    }
    // A non-archive workspace project is used as it is, whatever its version.
    if (matched.filter(isIvyArchive).isEmpty()) {
      return new Result(Action.KEEP, matched.get());
    }

    // check if dependency defined in the prj would conflict with the host
    final var existing = matched.get();
    var key = new ArtifactKey(artifact);
    // Example: artifact version 1.2.0 against an archive whose raw version is 1.2.0 is kept; 1.3.0
    // goes on to the dependency check.
    if (Objects.equals(getKey(existing).version(), key.version())) {
      return new Result(Action.KEEP, existing);
    }
    List<ILibraryConfiguration> dependees = refers(existing);
    ID id = new ID(key.groupId(), key.artifactId());
    // Collects the requirement specifications of dependent projects that the artifact's version
    // does not satisfy.
    List<ILibrarySpecificationConfiguration> conflicting = dependees.stream()
            .map(l -> l.findRequiredLibrarySpecification(id))
            .filter(s -> !s.versionMatches(new Version(key.version())))
            .toList();
    if (!conflicting.isEmpty()) {
      var hostManager = ILibraryConfiguration.of(host);
      // If the host itself requires a version that the artifact satisfies, the result is COMPLY
      // instead of a conflict report.
      if (hostManager != null) {
        var hostDep = hostManager.findRequiredLibrarySpecification(id);
        if (hostDep != null && hostDep.versionMatches(new Version(key.version()))) {
          return new Result(Action.COMPLY, existing);
        }
      }
      // Each rejecting specification is mapped back to the project that owns its library
      // configuration.
      List<Project> conflicts = conflicting.stream()
              .map(l -> l.getLibraryConfiguration().project())
              .toList();
      return new Result(Action.CONFLICT, existing, conflicts);
    }
    // No dependent project rejects the new version, so the archive can be updated.
    return new Result(Action.UPDATE, existing);
  }

  /**
   * Returns the library configurations of the other Ivy projects that declare a requirement on
   * this project's library id; projects without a configuration are skipped.
   */
  private List<ILibraryConfiguration> refers(Project project) {
    var dependee = ILibraryConfiguration.of(project).getId();
    var deps = projectManager.getIvyProjects().stream()
            .map(IIvyProject::project)
            .filter(prj -> !prj.equals(project))
            .map(ILibraryConfiguration::of)
            .filter(Objects::nonNull)
            .filter(library -> dependsOn(library, dependee))
            .toList();
    return deps;
  }

  private boolean dependsOn(ILibraryConfiguration library, ID dependee) {
    if (library.findRequiredLibrarySpecification(dependee) != null) {
      return true;
    }
    return false;
  }
}
