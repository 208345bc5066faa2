/*
 * Finds callable sub process starts according to a SubProcessSearchFilter. The constructor settles
 * once which process model versions are searched: the current one for a project scope without a
 * library id, or else the released, active versions of one application or of all applications.
 * findSubProcessStarts then picks one of three searches depending on whether a process path and a
 * signature are set. Each result is built by SubProcessStart.create, and findStarts relies on that
 * when it casts the results back to reach the CallSubStart. A version whose process manager cannot
 * be resolved is logged and skipped.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.call.ISubProcessStart;
import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter.SearchScope;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SubProcessStartFinder
{
  private static final Logger LOGGER = Logger.getLogger(SubProcessStartFinder.class);
  /**
   * Scopes that are bound to a project; they decide both whether the current version alone is used
   * and whether a single application is searched.
   */
  private static final Set<SearchScope> PROJECT_SCOPES =
          Collections.unmodifiableSet(EnumSet.of(SearchScope.PROJECT, SearchScope.PROJECT_AND_ALL_REQUIRED));

  private final SubProcessSearchFilter config;
  private final List<IProcessModelVersion> processModelVersions;

  /**
   * The version list is computed here from the configuration and never recomputed, so every search
   * of this instance uses the same versions.
   */
  public SubProcessStartFinder(SubProcessSearchFilter configuration)
  {
    this.config = configuration;
    this.processModelVersions = getProcessModelVersions();
  }

  /**
   * Path with signature gives at most one start; path alone gives every start of that process in
   * each version; without a path, the generic search runs and applies the pattern and signature
   * filters if they are set.
   */
  public List<ISubProcessStart> findSubProcessStarts()
  {
    if (StringUtils.isNotEmpty(config.getProcessPath()) && config.getSignature() != null)
    {
      // search for 1 specific sub process start
      ISubProcessStart foundSubProcess = findSubProcessStart();
      if (foundSubProcess == null)
      {
        return List.of();
      }
      return List.of(foundSubProcess);
    }
    else if (StringUtils.isNotEmpty(config.getProcessPath())) // with only process path set - we search for all start methods
    {
      // search for all sub process starts within 1 process
      return findSubProcessStartsWithProcessPath();
    }
    else // more generic search
    {
      return findMatchingSubProcessStarts();
    }
  }
  
  /**
   * Each found start is mapped back to its CallSubStart and wrapped in its own single-element
   * SubProcessCallStartImpl, so the result has one caller per start.
   */
  public List<SubProcessCallStart> findStarts() {
    return findSubProcessStarts().stream()
            .map(SubProcessStartFinder::findCallSubEventStart)
            .map(List::of).map(SubProcessCallStartImpl::new)
            .map(SubProcessCallStart.class::cast)
            .toList();
  }
  
  /**
   * The cast holds for results of this class, because every path of findSubProcessStarts builds
   * its entries with SubProcessStart.create.
   */
  public static CallSubStart findCallSubEventStart(ISubProcessStart subProcessStart) {
    var start = (SubProcessStart)subProcessStart;
    return SubProcessCallHelper.findCallTarget(start.getProcess(), start.getMethodSignature());
  }

  /**
   * Example: scope PROJECT with no library id gives only the current version; the same scope with
   * a library id falls through to the released versions.
   */
  private List<IProcessModelVersion> getProcessModelVersions()
  {
    if (StringUtils.isEmpty(config.getLibraryId()) && PROJECT_SCOPES.contains(config.getSearchScope()))
    {
      return List.of(IProcessModelVersion.current());
    }
    else
    {
      return getReleasedProcessModelVersions();
    }
  }

  /**
   * Project scopes and APPLICATION search one application, the explicit one or else the current
   * one, and throw if neither exists; every other scope searches all applications of the current
   * security context.
   */
  private List<IProcessModelVersion> getReleasedProcessModelVersions()
  {
    if (PROJECT_SCOPES.contains(config.getSearchScope()) || config.getSearchScope() == SearchScope.APPLICATION)
    {
      IApplication app = config.getApplication();
      if (app == null)
      {
        app = IApplication.current();
      }
      if (app == null)
      {
        throw new IllegalStateException(
                "No explicit application is set and there is also not current application available on the current context");
      }
      return getReleasedProcessModelVersion(app);
    }
    else
    {
      ISecurityContext securityContext = ISecurityContext.current();
      return IApplicationRepository.of(securityContext).all().stream()
              .flatMap(app -> getReleasedProcessModelVersion(app).stream()).toList();
    }
  }
  
  /**
   * Only released versions whose inherited state is ACTIVE count. Without a library id all of them
   * are collected; with one, the first version whose library id matches is returned alone, and if
   * none matches the list stays empty, because nothing is added in that branch.
   */
  private List<IProcessModelVersion> getReleasedProcessModelVersion(IApplication app) {
    var libraryId = config.getLibraryId();
    List <IProcessModelVersion> pmvs = new ArrayList<>();
    for (IProcessModel processModel : app.getProcessModels()) {
      IProcessModelVersion releasedPmv = processModel.getReleasedProcessModelVersion();
      if (releasedPmv != null && releasedPmv.getInheritedActivityState() == ActivityState.ACTIVE) {
        if (StringUtils.isEmpty(libraryId)) {
          pmvs.add(releasedPmv);
        } else if (StringUtils.equals(libraryId, releasedPmv.getLibrary().getId())) {
          return List.of(releasedPmv);
        }
      }
    }
    return pmvs;
  }

  /**
   * The same path is looked up in every version, so one path can yield starts from several
   * versions.
   */
  private List<ISubProcessStart> findSubProcessStartsWithProcessPath()
  {
    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (IProcessModelVersion processModelVersion : processModelVersions) {
      var process = findProcess(processModelVersion);
      if (process != null) {
        subProcessStarts.addAll(getAllSubProcessStarts(process));
      }
    }
    return subProcessStarts;
  }

  /**
   * Returns the first match in version order, so for a project scope without a library id it comes
   * from the current version.
   */
  private ISubProcessStart findSubProcessStart()
  {
    for (IProcessModelVersion processModelVersion : processModelVersions) {
      CallSubStart callTarget = getCallTarget(processModelVersion);
      if (callTarget != null) {
        return SubProcessStart.create(callTarget, config.getSignature());
      }
    }
    return null;
  }

  /**
   * The pattern is only used when the filter holds non-blank text, and it is compiled once for the
   * whole search.
   */
  private List<ISubProcessStart> findMatchingSubProcessStarts()
  {

    Pattern pattern = null;
    if (StringUtils.isNotBlank(config.getProcessPathPattern()))
    {
      pattern = Pattern.compile(config.getProcessPathPattern());
    }

    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (IProcessModelVersion processModelVersion : processModelVersions)
    {
      Set<IProcess> allCallSubs = getAllSubs(processModelVersion);
      for (IProcess process : allCallSubs)
      {
        // find() accepts a match anywhere in the path, so the pattern "Sub" matches a path that
        // only contains it; a process whose path does not match is skipped before its starts are
        // read.
        if (pattern != null && !pattern.matcher(process.getPath()).find())
        {
          continue;
        }
        var allSubProcessStarts = getAllSubProcessStarts(process);
        if (config.getSignature() == null)
        {
          subProcessStarts.addAll(allSubProcessStarts);
        }
        else
        {
          for (ISubProcessStart subProcessStart : allSubProcessStarts)
          {
            // Compares the parsed legacy signature of each start with the configured one through
            // equals.
            if (((SubProcessStart)subProcessStart).getMethodSignature().equals(config.getSignature()))
            {
              subProcessStarts.add(subProcessStart);
            }
          }
        }
      }
    }
    return subProcessStarts;
  }

  /**
   * PROJECT_AND_ALL_REQUIRED uses getAllProcesses, every other scope uses getProcesses; an
   * unresolvable version contributes no processes.
   */
  private Set<IProcess> getAllSubs(IProcessModelVersion processModelVersion)
  {
    IProjectProcessManager processManager = getProjectProcessManager(processModelVersion);
    if (processManager == null)
    {
      return Set.of();
    }
    else if (config.getSearchScope() == SearchScope.PROJECT_AND_ALL_REQUIRED)
    {
      return processManager.getAllProcesses(ProcessKind.CALLABLE_SUB);
    }
    else
    {
      return processManager.getProcesses(ProcessKind.CALLABLE_SUB);
    }
  }

  private static List<ISubProcessStart> getAllSubProcessStarts(IProcess process)
  {
    List<ISubProcessStart> subProcessStarts = new ArrayList<>();
    for (MethodSignature signature : SubProcessStartMethodSignatureFinder.search(process))
    {
      subProcessStarts.add(SubProcessStart.create(process, signature));
    }
    return subProcessStarts;
  }

  /**
   * Chooses findProcessByPath for PROJECT_AND_ALL_REQUIRED and getProcessByPath otherwise; null
   * means the version has no usable manager or no matching process.
   */
  private IProcess findProcess(IProcessModelVersion processModelVersion)
  {
    IProjectProcessManager processManager = getProjectProcessManager(processModelVersion);
    if (processManager == null) {
      return null;
    }
    else if (config.getSearchScope() == SearchScope.PROJECT_AND_ALL_REQUIRED)
    {
      return processManager.findProcessByPath(config.getProcessPath());
    }
    else
    {
      return processManager.getProcessByPath(config.getProcessPath());
    }
  }
  
  private CallSubStart getCallTarget(IProcessModelVersion processModelVersion) {
    var process = findProcess(processModelVersion);
    if (process != null) {
      return SubProcessCallHelper.findCallTarget(process, config.getSignature());
    }
    else {
      return null;
    }
  }

  /**
   * Returns null for a null version, a null manager or any exception, after logging each case, so
   * the callers skip that version instead of stopping the search.
   */
  private static IProjectProcessManager getProjectProcessManager(IProcessModelVersion processModelVersion)
  {
    try
    {
      if (processModelVersion == null)
      {
        LOGGER.error("Can't resolve IProjectProcessManager for 'null' PMV");
        return null;
      }
      IProjectProcessManager project = (IProjectProcessManager)IProcessManager.instance()
              .getProjectDataModelFor(processModelVersion);
      if (project == null)
      {
        LOGGER.error("Can't resolve IProjectProcessManager for PMV " + processModelVersion);
        return null;
      }
      return project;
    }
    catch (Exception ex)
    {
      LOGGER.error("Can't resolve IProjectProcessManager for PMV " + processModelVersion, ex);
      return null;
    }
  }
}
