/*
 * Finds the process start that serves a standard process by searching the start elements of
 * released applications' projects for a trigger signature ending with one of the given signatures.
 * Applications are searched with the current one first, and a project counts only if it has a
 * library configuration, its file system root exists and its application is released. The search
 * is either over all such projects or limited to the project whose library runtime id equals a
 * requested id.
 */
package ch.veltavan.ivy.workflow.standard;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class StandardProcessStartFinder {

  private static final Logger LOGGER = Logger.getLogger(StandardProcessStartFinder.class);
  public static final String AUTO = "auto";
  private final ApplicationRepository apps;
  private final Application currentApp;
  private final List<String> processStartSignatures;

  public StandardProcessStartFinder(ISecurityContext securityContext, Application currentApp, List<String> processStartSignatures) {
    this.apps = ApplicationRepository.of(securityContext);
    this.currentApp = currentApp;
    this.processStartSignatures = processStartSignatures;
  }

  /**
   * For example, "auto" calls start(), "" or "  " returns empty without searching, and any other
   * id calls start(libraryId).
   */
  public Optional<IProcessStart> get(String libraryId) {
    if (AUTO.equals(libraryId)) {
      return start();
    } else if (StringUtils.isNotBlank(libraryId)) {
      return start(libraryId);
    }
    return Optional.empty();
  }

  /**
   * Takes the first matching start element in search order; map with the identity function only
   * widens the Optional to the IProcessStart type.
   */
  public Optional<IProcessStart> start() {
    return startElements(allPmvs())
            .findFirst()
            .map(s -> s);
  }

  private Stream<Project> allPmvs() {
    return apps()
            .filter(app -> app.state().releaseState() == ReleaseState.RELEASED)
            .flatMap(app -> app.projects().all());
  }

  private Stream<IStartElement> startElements(Stream<Project> pmvs) {
    return pmvs
            .filter(StandardProcessStartFinder::isReleasedAndAvailable)
            .flatMap(pmv -> IWorkflowProcessModelVersion.of(pmv).getStartElements().stream())
            .filter(this::ends);
  }

  private Stream<Application> apps() {
    var stream = apps.all();
    if (currentApp != null) {
      // the current application comes first
      return stream.sorted(Comparator.comparing(a -> !a.equals(currentApp)));
    }
    return stream;
  }

  /**
   * A start element matches when its trigger signature ends with any one of the configured
   * signatures; with an empty signature list nothing matches.
   */
  private boolean ends(IStartElement start) {
    return processStartSignatures.stream()
            .anyMatch(signature -> start.getTriggerSignature().endsWith(signature));
  }

  /**
   * Rejects a null project, a project without library configuration, one whose file system root
   * does not exist, and one whose application is not released.
   */
  private static boolean isReleasedAndAvailable(Project pmv) {
    if (pmv == null) {
      return false;
    }
    if (ILibraryConfiguration.of(pmv.model()) == null) {
      return false; // no library configuration
    }
    if (!pmv.model().fs().root().exists()) {
      return false; // no resource loaded
    }
    if (pmv.app().state().releaseState() == ReleaseState.RELEASED) {
      return true;
    }
    return false;
  }

  /**
   * Collects the library runtime id of every project that offers at least one matching start
   * element; the set drops duplicates when a project has several matches.
   */
  public Set<String> libraries() {
    return startElements(allPmvs())
            .map(start -> ILibraryConfiguration.of(start.getProcessModelVersion().projectModel())
                    .getId()
                    .toRuntimeId())
            .collect(Collectors.toSet());
  }

  /**
   * Looks for any available project whose library runtime id equals libraryId, logs a warning and
   * returns empty if there is none, and otherwise returns its first start element with a matching
   * signature, which can still be empty.
   */
  public Optional<IProcessStart> start(String libraryId) {
    var pmv = apps()
            .flatMap(app -> app.projects().all())
            .filter(StandardProcessStartFinder::isReleasedAndAvailable)
            .filter(l -> ILibraryConfiguration.of(l.model()).getId().toRuntimeId().equals(libraryId))
            .findAny().orElse(null);
    if (pmv == null) {
      LOGGER.warn("Could not find released pmv for libraryId: '" + libraryId + "'.");
      return Optional.empty();
    }
    return IWorkflowProcessModelVersion.of(pmv)
            .getStartElements().stream()
            .filter(this::ends)
            .findFirst()
            .map(s -> s);
  }
}
