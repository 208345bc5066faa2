/*
 * Finds sub-process start signatures in one or more projects, following a search filter, and wraps
 * them as call starts or start events. The constructor resolves the projects to search once, from
 * the filter's library id, search scope and application. Every later search reuses that list.
 * findSubProcessStarts picks one of three searches: an exact path with a signature, a path only,
 * or a scan of all callable subs that can be narrowed by a path regex and a signature. findStarts
 * and findStartEvents turn each start into a runtime call target and drop targets whose tags lack
 * the filter's tags.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessCallStartEvent;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter.SearchScope;
import ch.veltavan.ivy.process.call.find.impl.OverrideAwareProcessFinder;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.ArrayList;
import java.util.Collections;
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
   * These scopes search only the current project when no library id is set; with a library id they
   * are handled like APPLICATION.
   */
  private static final Set<SearchScope> PROJECT_SCOPES = Collections.unmodifiableSet(
          EnumSet.of(SearchScope.PROJECT, SearchScope.PROJECT_AND_ALL_REQUIRED));
  
  private final SubProcessSearchFilterImpl config;
  
  /**
   * Fixed at construction and walked in order by every search, so in findSubProcessStart the first
   * project with a hit wins.
   */
  private final List<Project> processModelVersions;
  
  public SubProcessStartFinder(SubProcessSearchFilter configuration) {
    // The cast requires the filter to be a SubProcessSearchFilterImpl; any other
    // SubProcessSearchFilter throws ClassCastException here.
    this.config = (SubProcessSearchFilterImpl) configuration;
    this.processModelVersions = getProcessModelVersions();
  }
  
  public List<ISubProcessStart> findSubProcessStarts() {
    // Path plus signature yields at most one start, and a path alone yields every signature of the
    // matching processes. With no path, the pattern scan applies the regex and the signature when
    // they are set.
    if (StringUtils.isNotEmpty(config.processPath()) && config.signature() != null) {
      var foundSubProcess = findSubProcessStart();
      if (foundSubProcess == null) {
        return List.of();
      }
      return List.of(foundSubProcess);
    }
    else if (StringUtils.isNotEmpty(config.processPath())) {
      return findSubProcessStartsWithProcessPath();
    }
    return findMatchingSubProcessStarts();
  }
  
  public List<SubProcessCallStart> findStarts() {
    return findCallSubStartTargets()
            .map(List::of)
            .map(SubProcessCallStartImpls::new)
            .map(SubProcessCallStart.class::cast)
            .toList();
  }

  public List<SubProcessCallStartEvent> findStartEvents() {
    return findCallSubStartTargets()
            .map(SubProcessCallStartEventImpl::new)
            .map(SubProcessCallStartEvent.class::cast)
            .toList();
  }
  
  private Stream<CallSubStartRuntimeTarget> findCallSubStartTargets() {
    return findSubProcessStarts().stream()
            .map(SubProcessStartFinder::findCallSubStartTarget)
            .filter(this::tagMatches);
  }

  /**
   * The cast requires an ISubProcessStart created as a SubProcessStart; other implementations fail
   * with ClassCastException.
   */
  public static CallSubStartRuntimeTarget findCallSubStartTarget(ISubProcessStart subProcessStart) {
    var start = (SubProcessStart) subProcessStart;
    return SubProcessCallHelper.findCallTarget(
            start.getProcessModelVersion(),
            start.getProcess(),
            start.getMethodSignature());
  }
  
  private List<Project> getProcessModelVersions() {
    // Example: scope PROJECT with an empty library id gives List.of(Project.current()), and no
    // application is consulted.
    if (StringUtils.isEmpty(config.libraryId()) && PROJECT_SCOPES.contains(config.searchScope())) {
      return List.of(Project.current());
    }
    return getReleasedProcessModelVersions();      
  }
  
  private List<Project> getReleasedProcessModelVersions() {
    // Project scopes with a library id, and APPLICATION, search one application only; every other
    // scope searches all applications in the security context's repository.
    if (PROJECT_SCOPES.contains(config.searchScope()) || config.searchScope() == SearchScope.APPLICATION) {
      var app = config.application();
      if (app == null) {
        app = Application.current();
      }
      // The filter's application takes precedence and the current one is the fallback; having
      // neither throws instead of returning an empty list.
      if (app == null) {
        throw new IllegalStateException("No explicit application is set and "
                + "there is also not current application available on the current context");
      }
      return getReleasedProjects(app);
    }
    
    var securityContext = ISecurityContext.current();
    return ApplicationRepository.of(securityContext).all()
            .flatMap(app1 -> getReleasedProjects(app1).stream())
            .toList();
  }

  private List<Project> getReleasedProjects(Application app) {
    var libraryId = config.libraryId();
    var projects = new ArrayList<Project>();
    for (var project : app.projects().all().toList()) {
      // Null projects, and projects whose application is not active, are skipped.
      if (project == null || !project.app().state().active()) {
        continue;
      }
      // Without a library id every remaining project is collected. With one, the first project
      // whose library runtime id equals it is returned alone, and an application with no match
      // yields an empty list.
      if (StringUtils.isEmpty(libraryId)) {
        projects.add(project);
      }
      else if (Objects.equals(libraryId, ILibraryConfiguration.of(project.model()).getId().toRuntimeId())) {
        return List.of(project);
      }
    }
    return projects;
  }

  private List<ISubProcessStart> findSubProcessStartsWithProcessPath() {
    var subProcessStarts = new ArrayList<ISubProcessStart>();
    
    // Each project where the path resolves adds all signatures of that process; projects without
    // it add nothing.
    for (var processModelVersion : processModelVersions) {
      var projectProcess = findProcess(processModelVersion);
      if (projectProcess != null) {
        subProcessStarts.addAll(getAllSubProcessStarts(projectProcess.process()));
      }
    }
    
    return subProcessStarts;
  }

  private ISubProcessStart findSubProcessStart() {
    // Stops at the first project whose process has a call target for the signature; null means no
    // project had one.
    for (var processModelVersion : processModelVersions) {
      var callTarget = getCallTarget(processModelVersion);
      if (callTarget != null) {
        return SubProcessStart.create(callTarget, config.signature());
      }
    }
    
    return null;
  }
  
  /**
   * Search all processes and apply:
   *  - {@link SubProcessSearchFilterImpl#signature()}
   *  - {@link SubProcessSearchFilterImpl#processPathPattern()}
   */
  private List<ISubProcessStart> findMatchingSubProcessStarts() {
    Pattern pattern = null;
    // A blank pattern means no path filter. Because matching uses find(), the regex may hit
    // anywhere in the path, e.g. 'Order' matches 'Functional Processes/OrderSub'.
    if (StringUtils.isNotBlank(config.processPathPattern())) {
      pattern = Pattern.compile(config.processPathPattern());
    }
    
    var subProcessStarts = new ArrayList<ISubProcessStart>();
    for (var processModelVersion : processModelVersions) {
      var allCallSubs = getAllSubs(processModelVersion).toList();
      
      for (var process : allCallSubs) {
        if (pattern != null) {
          var processPathMatch = pattern.matcher(process.getPath());
          if (!processPathMatch.find()) {
            continue;
          }
        }
        
        var allSubProcessStarts = getAllSubProcessStarts(process);
        if (config.signature() == null) {
          subProcessStarts.addAll(allSubProcessStarts);
        } else {
          for (var subProcessStart : allSubProcessStarts) {
            // Signatures are compared with equals; with no signature set, every start of a
            // matching process is kept.
            if (((SubProcessStart) subProcessStart).getMethodSignature().equals(config.signature())) {
              subProcessStarts.add(subProcessStart);
            }
          }
        }
      }
    }
    
    return subProcessStarts;
  }

  private Stream<IProcess> getAllSubs(Project processModelVersion) {
    var processManager = getProjectProcessManager(processModelVersion);
    if (processManager == null) {
      return Stream.empty();
    }
    // PROJECT_AND_ALL_REQUIRED asks the manager through getAllProcesses, and every other scope
    // uses getProcesses; both return only CALLABLE_SUB processes.
    if (config.searchScope() == SearchScope.PROJECT_AND_ALL_REQUIRED) {
      return processManager.getAllProcesses(ProcessKind.CALLABLE_SUB);
    } else {
      return processManager.getProcesses(ProcessKind.CALLABLE_SUB);
    }
  }

  private static List<ISubProcessStart> getAllSubProcessStarts(IProcess process) {
    var subProcessStarts = new ArrayList<ISubProcessStart>();
    for (var signature : SubProcessStartMethodSignatureFinder.search(process)) {
      subProcessStarts.add(SubProcessStart.create(process, signature));
    }
    return subProcessStarts;
  }

  private ProjectProcess findProcess(Project processModelVersion) {
    // For PROJECT_AND_ALL_REQUIRED the path goes through OverrideAwareProcessFinder. Otherwise it
    // is resolved in the project's own process manager and paired with that project.
    if (config.searchScope() == SearchScope.PROJECT_AND_ALL_REQUIRED) {
      return OverrideAwareProcessFinder.findProcessByPath(processModelVersion, config.processPath());
    } else {
      var processManager = getProjectProcessManager(processModelVersion);
      if (processManager == null) {
        return null;
      }
      var process = processManager.getProcessByPath(config.processPath());
      return process == null ? null : new ProjectProcess(processModelVersion, process);
    }
  }
  
  private CallSubStartRuntimeTarget getCallTarget(Project processModelVersion) {
    var projectProcess = findProcess(processModelVersion);
    if (projectProcess != null) {
      return SubProcessCallHelper.findCallTarget(
              projectProcess.project(),
              projectProcess.process(),
              config.signature());
    }
    return null;
  }

  /**
   * A null project, a null manager and any thrown exception are all logged and turned into null,
   * which callers read as 'no processes'.
   */
  private static IProjectProcessManager getProjectProcessManager(Project processModelVersion) {
    if (processModelVersion == null) {
      LOGGER.error("Can't resolve IProjectProcessManager for 'null' project");
      return null;
    }

    try {
      var manager = IProcessManager.instance().getProjectDataModelFor(processModelVersion.model());
      if (manager == null) {
        var msg = "Can't resolve IProjectProcessManager for project " + processModelVersion;
        LOGGER.error(msg);
      }
      return manager;
    } catch (Exception ex) {
      LOGGER.error("Can't resolve IProjectProcessManager for project " + processModelVersion, ex);
      return null;
    }
  }

  /**
   * Checks if the current filter config has any filtered tags set
   * If yes, then it only returns {@code true} if the given start has all the filtered tags set
   */
  private boolean tagMatches(CallSubStartRuntimeTarget start) {
    if (config.tags().isEmpty()) {
      return true;
    }

    Tags startTags = start.startElement().getTags();

    // The filter's tag set is non-empty at this point, so a start without tags cannot contain it.
    if (startTags.isEmpty()) {
      return false;
    }

    // Start tags are lowercased but the filter tags are compared as stored. Example: start tags
    // {Invoice, Urgent} become {invoice, urgent}, which match filter {invoice} but not {Invoice}.
    Set<String> tags = startTags.toList().stream()
            .map(String::toLowerCase)
            .collect(Collectors.toSet());

    return tags.containsAll(config.tags());
  }

}
