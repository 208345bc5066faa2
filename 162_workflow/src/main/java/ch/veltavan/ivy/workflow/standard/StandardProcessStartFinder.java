/*
 * Finds process start elements whose trigger signature ends with one of a given list of suffixes,
 * searching the released, loaded process model versions of applications reached through a security
 * context. The constructor resolves the application repository once and keeps the current
 * application and the suffix list. get dispatches on the library id: "auto" searches every
 * application, any other non-blank id searches only libraries with that id, and a blank or null id
 * yields empty. When a current application is set, apps() puts it first, so first-match searches
 * favour it.
 */
package ch.veltavan.ivy.workflow.standard;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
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

/**
 * helper class to find default pages, for instance used in {@link DefaultPagesConfigurator}
 */
public class StandardProcessStartFinder
{
  private static final Logger LOGGER = Logger.getLogger(StandardProcessStartFinder.class);

  /**
   * Sentinel library id that makes get search all applications instead of one library; compared
   * case-sensitively with equals.
   */
  public static final String AUTO = "auto";
  private final IApplicationRepository apps;
  private final IApplication currentApp;
  private final List<String> processStartSignatures;

  public StandardProcessStartFinder(ISecurityContext securityContext, IApplication currentApp, List<String> processStartSignatures)
  {
    this.apps = IApplicationRepository.of(securityContext);
    this.currentApp = currentApp;
    this.processStartSignatures = processStartSignatures;
  }

  public Optional<IProcessStart> get(String libraryId)
  {
    // Checked before the blank test so the literal "auto" never reaches the single-library lookup.
    if (AUTO.equals(libraryId))
    {
      return start();
    }

    if (StringUtils.isNotBlank(libraryId))
    {
      return start(libraryId);
    }
    return Optional.empty();
  }

  public Optional<IProcessStart> start()
  {
    // findFirst relies on the order from apps(), so a match in the current application wins; map(s
    // -> s) widens the element type to IProcessStart.
    return startElements(allPmvs()).findFirst().map(s -> s);
  }

  private Stream<IWorkflowProcessModelVersion> allPmvs()
  {
    // Takes only each process model's released version, not all of its versions.
    return apps()
            .flatMap(a -> a.getProcessModels().stream())
            .map(pm -> IWorkflowProcessModelVersion.of(pm.getReleasedProcessModelVersion()));
  }

  private Stream<IStartElement> startElements(Stream<IWorkflowProcessModelVersion> pmvs)
  {
    return pmvs
            .filter(StandardProcessStartFinder::isReleasedAndAvailable)
            .flatMap(pmv -> pmv.getStartElements().stream())
            .filter(this::ends);
  }

  private Stream<IApplication> apps()
  {
    Stream<IApplication> stream = apps.all().stream();
    // Start search with the current application (if set)
    if (currentApp != null)
    {
      // Sorting by the boolean !equals puts the current application first, because false sorts
      // before true; sorted is stable, so the other applications keep their order.
      return stream.sorted(Comparator.comparing(a -> !a.equals(currentApp)));
    }
    return stream;
  }

  private boolean ends(IStartElement start)
  {
    // A start matches if its trigger signature ends with any configured suffix; an empty suffix
    // list matches nothing.
    return processStartSignatures.stream()
            .anyMatch(signature -> start.getTriggerSignature().endsWith(signature));
  }

  private static boolean isReleasedAndAvailable(IProcessModelVersion pmv)
  {
    // Null versions, versions without a library and unloaded versions are rejected before the
    // release state is read.
    if (pmv == null)
    {
      return false;
    }
    if (pmv.getLibrary() == null)
    {
      return false;
    }
    if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null)
    {
      return false; // not loaded ?
    }
    return (pmv.getReleaseState() == ReleaseState.RELEASED);
  }

  public Set<String> libraries()
  {
    // Collecting into a set drops duplicate ids when one library holds several matching starts.
    return startElements(allPmvs())
            .map(start -> start.getProcessModelVersion().getLibrary().getId())
            .collect(Collectors.toSet());
  }

  public Optional<IProcessStart> start(String libraryId)
  {
    // findAny does not promise the first element, so if several applications hold the same library
    // id, the chosen version is not bound to the current-application order.
    IWorkflowProcessModelVersion pmv = apps()
            .flatMap(a -> a.getLibraries().stream())
            .filter(l -> l.getId().equals(libraryId))
            .map(ILibrary::getProcessModelVersion)
            .map(IWorkflowProcessModelVersion::of)
            .filter(StandardProcessStartFinder::isReleasedAndAvailable)
            .findAny()
            .orElse(null);

    if (pmv == null)
    {
      // Logged only when no released, loaded version has that id; a found version with no matching
      // start returns empty without a log.
      LOGGER.warn("Could not find released pmv for libraryId: '"+libraryId+"'.");
      return Optional.empty();
    }

    return pmv.getStartElements().stream().filter(this::ends).findFirst().map(s -> s);
  }
}
