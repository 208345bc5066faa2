/*
 * Looks up callable sub-process starts according to a SubProcessSearchFilter and returns them as
 * ISubProcessStart values, as call-start wrappers, or as start-event wrappers. The constructor
 * resolves the process model versions to search once, from the filter's library id and search
 * scope, and every later query walks that fixed list. A query takes one of three routes: an exact
 * path plus a signature, a path alone, or a scope-wide scan with an optional path pattern and
 * signature. The two wrapper queries also keep only starts that carry every configured tag.
 */
package ch.veltavan.ivy.process.call.impl;

import static ch.veltavan.ivy.process.call.SubProcessSearchFilter.SearchScope.PROJECT;
import static ch.veltavan.ivy.process.call.SubProcessSearchFilter.SearchScope.PROJECT_AND_ALL_REQUIRED;
import static java.util.Collections.unmodifiableSet;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessCallStartEvent;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter.SearchScope;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SubProcessStartFinder {

  private static final Logger LOGGER = Logger.getLogger(SubProcessStartFinder.class);
  /**
   * Scopes limited to one project; when no library id is set they search only the current process
   * model version, as getProcessModelVersions decides.
   */
  private static final Set<SearchScope> PROJECT_SCOPES = unmodifiableSet(EnumSet.of(PROJECT, PROJECT_AND_ALL_REQUIRED));

  private final SubProcessSearchFilter config;
  /**
   * Resolved once in the constructor and reused by every query, while path, signature, pattern and
   * tags are read from the filter again on each query.
   */
  private final List<IProcessModelVersion> processModelVersions;

  public SubProcessStartFinder(SubProcessSearchFilter configuration) {
    this.config = configuration;
    // Must run after config is assigned because the lookup reads the filter; it can throw
    // IllegalStateException when no application can be found.
    this.processModelVersions = getProcessModelVersions();
  }
  
  /**
   * The route depends on which fields are set: a path with a signature yields at most one start, a
   * path alone yields every start of that process in each version, and no path falls back to the
   * pattern and scope scan. A whitespace-only path counts as set here, since isNotEmpty is used.
   */
  public List<ISubProcessStart> findSubProcessStarts() {
    if (StringUtils.isNotEmpty(config.getProcessPath())
            && config.getSignature() != null) {
      // Null when no version holds a matching call target, which becomes an empty list below.
      var subProcess = findSubProcessStart();
      if (subProcess == null) {
        return List.of();
      }
      return List.of(subProcess);
    }
    if (StringUtils.isNotEmpty(config.getProcessPath())) {
      return findSubProcessStartsWithProcessPath();
    }
    return findMatchingSubProcessStarts();
  }

  public List<SubProcessCallStart> findStarts() {
    // Each start is wrapped in a one-element list because SubProcessCallStartImpls is constructed
    // from a list.
    return findCallSubStarts()
            .map(e -> List.of(e))
            .map(SubProcessCallStartImpls::new)
            .map(SubProcessCallStart.class::cast)
            .toList();
  }

  public List<SubProcessCallStartEvent> findStartEvents() {
    return findCallSubStarts()
            .map(SubProcessCallStartEventImpl::new)
            .map(SubProcessCallStartEvent.class::cast)
            .toList();
  }


  /**
   * Shared by both wrapper queries: it maps each found ISubProcessStart back to its CallSubStart
   * element and then drops those that fail the tag filter.
   */
  private Stream<CallSubStart> findCallSubStarts() {
    return findSubProcessStarts().stream()
            .map(SubProcessStartFinder::findCallSubEventStart)
            .filter(this::tagMatches);
  }

  /**
   * Expects a SubProcessStart, so any other ISubProcessStart implementation makes the cast throw
   * ClassCastException. The element is located from the start's process and method signature.
   */
  public static CallSubStart findCallSubEventStart(ISubProcessStart subProcessStart) {
    var start = (SubProcessStart) subProcessStart;
    return SubProcessCallHelper.findCallTarget(start.getProcess(), start.getMethodSignature());
  }

  private List<IProcessModelVersion> getProcessModelVersions() {
    // With no library id and a project scope the search stays in the current version only; for
    // example, scope PROJECT with an empty library id gives a single-entry list. Any library id,
    // or any wider scope, switches to released versions.
    if (StringUtils.isEmpty(config.getLibraryId())
            && PROJECT_SCOPES.contains(config.getSearchScope())) {
      return List.of(IProcessModelVersion.current());
    }
    return this.getReleasedProcessModelVersions();
  }

  private List<IProcessModelVersion> getReleasedProcessModelVersions() {
    // Project scopes reach this point only when a library id is set. They and APPLICATION search a
    // single application: the configured one, or else the current one.
    if (PROJECT_SCOPES.contains(config.getSearchScope())
            || config.getSearchScope() == SearchScope.APPLICATION) {
      var app = config.getApplication();
      if (app == null) {
        app = IApplication.current();
      }
      if (app == null) {
        throw new IllegalStateException(
                "No explicit application is set and there is also not current application available on the current context");
      }
      return this.getReleasedProcessModelVersion(app);
    }
    // All remaining scopes collect released versions from every application that the current
    // security context's repository returns.
    var securityContext = ISecurityContext.current();
    return IApplicationRepository.of(securityContext)
            .all().stream()
            .flatMap(application -> this.getReleasedProcessModelVersion(application).stream())
            .toList();
  }

  /**
   * Only released versions whose inherited activity state is ACTIVE qualify. Without a library id
   * all of them are returned in process-model order; with one, the first version whose library id
   * equals it is returned alone, and an empty list means nothing matched.
   */
  private List<IProcessModelVersion> getReleasedProcessModelVersion(IApplication app) {
    var libraryId = config.getLibraryId();
    var pmvs = new ArrayList<IProcessModelVersion>();
    for (var processModel : app.getProcessModels()) {
      var releasedPmv = processModel.getReleasedProcessModelVersion();
      if (releasedPmv != null && releasedPmv.getInheritedActivityState() == ActivityState.ACTIVE) {
        if (StringUtils.isEmpty(libraryId)) {
          pmvs.add(releasedPmv);
        } else if (Objects.equals(libraryId, releasedPmv.getLibrary().getId())) {
          return List.of(releasedPmv);
        }
      }
    }
    return pmvs;
  }

  /**
   * Relies on findProcess for each version, so a version that lacks the path, or has no process
   * manager, adds nothing.
   */
  private List<ISubProcessStart> findSubProcessStartsWithProcessPath() {
    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (IProcessModelVersion processModelVersion : processModelVersions) {
      IProcess process = findProcess(processModelVersion);
      if (process != null) {
        subProcessStarts.addAll(getAllSubProcessStarts(process));
      }
    }
    return subProcessStarts;
  }

  /**
   * Versions are tried in list order and the first one with a call target wins, so later versions
   * are not consulted after a match.
   */
  private ISubProcessStart findSubProcessStart() {
    for (IProcessModelVersion processModelVersion : processModelVersions) {
      var callTarget = getCallTarget(processModelVersion);
      if (callTarget != null) {
        return SubProcessStart.create(callTarget, config.getSignature());
      }
    }
    return null;
  }

  private List<ISubProcessStart> findMatchingSubProcessStarts() {
    Pattern pattern = null;
    // A blank pattern means no path filtering. Matching uses find, so the pattern can hit any part
    // of the path: "Order" matches "Flows/OrderHandling" unless it is anchored with ^ and $.
    if (StringUtils.isNotBlank(config.getProcessPathPattern())) {
        pattern = Pattern.compile(config.getProcessPathPattern());
    }
    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (IProcessModelVersion processModelVersion : processModelVersions) {
        Set<IProcess> allCallSubs = getAllSubs(processModelVersion);
        for (IProcess process : allCallSubs) {
            if ((pattern == null) || pattern.matcher(process.getPath()).find()) {
                List<ISubProcessStart> allSubProcessStarts = getAllSubProcessStarts(process);
                if (config.getSignature() == null) {
                    subProcessStarts.addAll(allSubProcessStarts);
                } else {
                    for (ISubProcessStart subProcessStart : allSubProcessStarts) {
                        // With a signature set, a start is kept only when its method signature
                        // equals the configured one.
                        if ((((SubProcessStart) subProcessStart).getMethodSignature()).equals(config.getSignature())) {
                            subProcessStarts.add(subProcessStart);
                        }
                    }
                }
            }
        }
    }
    return subProcessStarts;
  }

  private Set<IProcess> getAllSubs(IProcessModelVersion processModelVersion) {
    var processManager = getProjectProcessManager(processModelVersion);
    if (processManager == null) {
      return Set.of();
    }
    // PROJECT_AND_ALL_REQUIRED uses getAllProcesses and every other scope uses getProcesses; both
    // ask only for CALLABLE_SUB processes.
    if (config.getSearchScope() == PROJECT_AND_ALL_REQUIRED) {
      return processManager.getAllProcesses(ProcessKind.CALLABLE_SUB);
    }
    return processManager.getProcesses(ProcessKind.CALLABLE_SUB);
  }

  /**
   * Creates one start for each signature found in the process, in the order the signature finder
   * returns them.
   */
  private static List<ISubProcessStart> getAllSubProcessStarts(IProcess process) {
    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (MethodSignature signature : SubProcessStartMethodSignatureFinder.search(process)) {
      subProcessStarts.add(SubProcessStart.create(process, signature));
    }
    return subProcessStarts;
  }

  private IProcess findProcess(IProcessModelVersion processModelVersion) {
    IProjectProcessManager processManager = getProjectProcessManager(processModelVersion);
    if (processManager == null) {
      return null;
    }
    // Uses the same scope split as getAllSubs: PROJECT_AND_ALL_REQUIRED resolves the path with
    // findProcessByPathRespectOverrides, and other scopes use getProcessByPath.
    if (config.getSearchScope() == PROJECT_AND_ALL_REQUIRED) {
      return processManager.findProcessByPathRespectOverrides(config.getProcessPath());
    } else {
      return processManager.getProcessByPath(config.getProcessPath());
    }
  }

  private CallSubStart getCallTarget(IProcessModelVersion processModelVersion) {
    IProcess process = findProcess(processModelVersion);
    if (process != null) {
      return SubProcessCallHelper.findCallTarget(process, config.getSignature());
    }

    return null;
  }


  /**
   * Returns null for a null version, for a lookup that yields null, and for any exception thrown
   * by the lookup, logging each case; callers treat null as nothing to search in that version.
   */
  private static IProjectProcessManager getProjectProcessManager(IProcessModelVersion processModelVersion) {
    if (processModelVersion == null) {
      LOGGER.error("Can't resolve IProjectProcessManager for 'null' PMV");
      return null;
    }
    try {
      var project = IProcessManager.instance().getProjectDataModelFor(processModelVersion);
      if (project == null) {
        LOGGER.error("Can't resolve IProjectProcessManager for PMV "
                + processModelVersion);
      }
      return project;
    } catch (Exception ex) {
      LOGGER.error("Can't resolve IProjectProcessManager for PMV "
              + processModelVersion, ex);
      return null;
    }
  }

  private boolean tagMatches(CallSubStart start) {
    // With no configured tags every start is accepted; otherwise a start without tags is rejected
    // outright.
    if (this.config.getTags().isEmpty()) {
      return true;
    }
    var startTags = start.getTags();
    if (startTags.isEmpty()) {
      return false;
    }
    // Start tags are lowercased before the check while configured tags are used as given, and
    // every configured tag must be present: configured {"a"} accepts start tags [A, B], but
    // configured {"A"} rejects them.
    var tags = startTags.toList().stream().map(String::toLowerCase).collect(Collectors.toSet());
    return tags.containsAll(this.config.getTags());
  }

}
