/*
 * Runs a text search over process models for the fields chosen in a search scope and collects the
 * hits in one SearchResult that getResult exposes. execute clears the previous hits, loads the
 * process models in scope once and then runs one pass per field: PID, namespace, name,
 * description, inscription, process call and exception caller. Each pass returns early when its
 * field is not selected. The query string is compiled once into a pattern, which is used both for
 * text matching and for the highlighted regions of each match. The PID, process-call and exception
 * passes instead parse the query as a PID and stop when it does not parse. The process-call and
 * exception passes also store a description of the element they found, which
 * getDisplayableQueryString then shows.
 */
package ch.veltavan.ivy.process.internal.search;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessSearchField;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EmbeddedRichDialogInitConfig;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogPanelService;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.ivy.search.restricted.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProcessSearchQuery implements ISearchQuery<ProcessSearchField, BaseElement>
{
  /**
   * Tick budget for loading process models. In project scope it is split evenly across the project
   * managers: for example, 3 managers get 33333 ticks each, and the single tick lost to integer
   * division is never reported separately.
   */
  private static final int TOTAL_WORK = 100000;

  /**
   * Created once and reused. execute clears it rather than replacing it, so an object obtained
   * from getResult also shows the matches of later runs.
   */
  private SearchResult<ProcessSearchField, BaseElement> result =
          new SearchResult<ProcessSearchField, BaseElement>();

  private String queryString;
  /**
   * Written by the process-call and exception passes once they find their target element, and read
   * only by getDisplayableQueryString.
   */
  private String queriedElementDesc;
  /**
   * Compiled in the constructor from the query string. Every regex pass, the inscription filter
   * and the region highlighting in createMatch share it.
   */
  private Pattern pattern;
  private SearchScope<ProcessSearchField> scope;
  private IProcessManager processManager;

  public ProcessSearchQuery(IProcessManager processManager, String queryString,
          SearchScope<ProcessSearchField> scope)
  {
    this.processManager = processManager;
    this.queryString = queryString;
    this.pattern = createPattern(queryString);
    this.scope = scope;
  }

  @Override
  public void execute(IProgressMonitor monitor)
  {
    // When no fields are selected, nothing runs, not even clearing, so the hits of the previous
    // run stay in the result.
    if (scope.getFieldsToSearchIn().isEmpty())
    {
      return;
    }

    // Nine ticks: one for clearing, one for loading the models and one for each of the seven
    // passes.
    monitor = MonitorUtil.begin(monitor, getDisplayableQueryString(), 9);
    try
    {
      clearResult(MonitorUtil.newSub(monitor, 1));

      // An empty query ends the run after clearing, so the result stays empty instead of the
      // passes running with an empty pattern.
      if (queryString.isEmpty())
      {
        return;
      }

      // The models are created once here and shared by every pass except searchPid, which locates
      // its process by GUID.
      Set<ch.veltavan.ivy.process.model.Process> processModelsInScope = getProcessModelsInScope(MonitorUtil.newSub(monitor, 1));

      // Each pass appends to the same result, so one element can appear several times, once for
      // each field it matches in.
      searchPid(MonitorUtil.newSub(monitor, 1));
      searchByProcessNamespace(MonitorUtil.newSub(monitor, 1), processModelsInScope);
      searchByName(MonitorUtil.newSub(monitor, 1), processModelsInScope);
      searchByDescription(MonitorUtil.newSub(monitor, 1), processModelsInScope);
      searchByInscription(MonitorUtil.newSub(monitor, 1), processModelsInScope);
      searchByProcessCall(MonitorUtil.newSub(monitor, 1), processModelsInScope);
      searchByExceptionCaller(MonitorUtil.newSub(monitor, 1), processModelsInScope);
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void clearResult(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Clear Results", 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      result.clear();
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchPid(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Search by PID", 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.PID))
      {
        return;
      }
      
      // The query is treated as a PID only if the PID constructor accepts it. Any other text ends
      // this pass without a match.
      PID pid = toPid(queryString);
      if (pid == null)
      {
        return;
      }

      // Only the process GUID part of the PID is used to locate the process, either in the whole
      // workspace or through the project managers in scope.
      IProcess dataModel = searchProcess(pid.getProcessGuid());
      if (dataModel == null)
      {
        return;
      }

      ch.veltavan.ivy.process.model.Process process = ProcessElementFactory.create(dataModel);

      // A PID that names the process itself yields the process as the single match. Otherwise,
      // every element that findDeep returns for that PID is added.
      if (pid.equals(process.getPid()))
      {
        result.add(new SearchMatch<ProcessSearchField, BaseElement>(process, ProcessSearchField.PID, pid.getRawPid()));
        return;
      }

      List<BaseElement> foundElements = process.search().pid(pid).findDeep();
      for(BaseElement element : foundElements)
      {
        result.add(new SearchMatch<ProcessSearchField, BaseElement>(element, ProcessSearchField.PID, pid.getRawPid()));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * Turns the IllegalArgumentException raised for a rejected string into null, so callers can
   * treat a query that is not a PID as no match. Other exceptions propagate.
   */
  private static PID toPid(String rawPid)
  {
	try
	{
	  return new PID(rawPid);
	}
	catch(IllegalArgumentException ex)
	{
	  return null;
	}
  }
  
  /**
   * Returns the first process found. In project scope the managers are tried in the order that
   * getProjectsToSearchIn yields them, and required projects are included in each lookup only when
   * the scope asks for them. A ResourceDataModelException is reported as not found.
   */
  private IProcess searchProcess(String processId)
  {
	try
	{
      if (scope.isSearchInWorkspace())
      {
        return processManager.findProcess(processId);
      }

      for (IProjectProcessManager pm : getProjectProcessManagersInScope())
      {
        IProcess dataModel = pm.findProcess(processId, scope.isSearchInRequiredProjects());
        if (dataModel != null)
        {
          return dataModel;
        }
      }
      return null;
	}
	catch(ResourceDataModelException ex)
	{
      return null;
	}
  }

  private void searchByProcessNamespace(IProgressMonitor monitor, Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    // One tick per process. The field check comes after begin, so the monitor is still completed
    // in the finally block when the field is switched off.
    monitor = MonitorUtil.begin(monitor, "Search by Namespace", processModelsInScope.size());
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.NAMESPACE))
      {
        return;
      }

      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByProcessNamespace(MonitorUtil.newSub(monitor, 1), process);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByProcessNamespace(IProgressMonitor monitor, ch.veltavan.ivy.process.model.Process process)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      // find is used rather than matches, so the pattern may hit anywhere inside the namespace
      // path.
      Matcher matcher = pattern.matcher(process.getFullQualifiedName().getPath());
      if (matcher.find())
      {
        result.add(createMatch(process, ProcessSearchField.NAMESPACE, process.getFullQualifiedName().getPath()));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByName(IProgressMonitor monitor, Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    monitor = MonitorUtil.begin(monitor, "Search by Name", processModelsInScope.size());
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.NAME))
      {
        return;
      }

      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByName(MonitorUtil.newSub(monitor, 1), process);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByName(IProgressMonitor monitor, ch.veltavan.ivy.process.model.Process process)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      // The process itself is tested here, in addition to the elements that findDeep returns for
      // the same pattern.
      Matcher matcher = pattern.matcher(process.getName());
      if (matcher.find())
      {
        result.add(createMatch(process, ProcessSearchField.NAME, process.getName()));
      }
      List<BaseElement> foundElements = process.search().name(pattern).findDeep();
      for(BaseElement element : foundElements)
      {
        result.add(createMatch(element, ProcessSearchField.NAME, element.getName()));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByDescription(IProgressMonitor monitor, Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    monitor = MonitorUtil.begin(monitor, "Search by Description", processModelsInScope.size());
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.DESCRIPTION))
      {
        return;
      }

      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByDescription(MonitorUtil.newSub(monitor, 1), process);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByDescription(IProgressMonitor monitor, ch.veltavan.ivy.process.model.Process process)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      Matcher matcher = pattern.matcher(process.getDescription());
      if (matcher.find())
      {
        result.add(createMatch(process, ProcessSearchField.DESCRIPTION, process.getDescription()));
      }
      List<BaseElement> foundElements = process.search().description(pattern).findDeep();
      for(BaseElement element : foundElements)
      {
        result.add(createMatch(element, ProcessSearchField.DESCRIPTION, element.getDescription()));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByInscription(IProgressMonitor monitor, Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    monitor = MonitorUtil.begin(monitor, "Search by Inscription", processModelsInScope.size());
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.INSCRIPTION))
      {
        return;
      }

      // One filter instance serves every process in scope. It is built on each run because it
      // captures this query's pattern and writes into this query's result.
      SearchConfiguredInscriptionFilter inscriptionFilter = new SearchConfiguredInscriptionFilter(pattern);
      // Aspects of these four kinds are excluded from the inscription search.
      inscriptionFilter.ignoreAspects(Aspects.TYPE, Aspects.XML, Aspects.ACTION_DECL,
              Aspects.RICH_DIALOG_METHOD_IN_PARAMETER_DECL);

      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByInscription(MonitorUtil.newSub(monitor, 1), inscriptionFilter, process);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByInscription(IProgressMonitor monitor, SearchConfiguredInscriptionFilter inscriptionFilter,
          ch.veltavan.ivy.process.model.Process process)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      // the filter records the matches itself while it is applied
      inscriptionFilter.matches(process);
      // The process was already passed to the filter directly; here the filter runs over the
      // elements that findDeep reaches. The returned list is discarded because the hits are
      // recorded as a side effect.
      process.search().and(inscriptionFilter).findDeep();
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * An inner class so that it can write into the enclosing query's result. Each aspect reported as
   * matching becomes one INSCRIPTION match whose text is the string that findAspect returns for
   * that aspect. Whether the element itself matches is still decided by the base filter.
   */
  private class SearchConfiguredInscriptionFilter extends By.ConfiguredInscriptionFilter
  {
    public SearchConfiguredInscriptionFilter(Pattern pattern)
    {
      super(pattern);
    }

    @Override
    protected boolean matches(BaseElement element, Set<String> matchingAspects)
    {
      for (String matchingAspect : matchingAspects)
      {
        result.add(createMatch(element, ProcessSearchField.INSCRIPTION, element.getLegacyAPI().findAspect(matchingAspect)));
      }
      return super.matches(element, matchingAspects);
    }
  }

  private void searchByProcessCall(IProgressMonitor monitor,
          Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    // Two ticks per process: one for direct process callers and one for embedded rich dialog
    // callers. The second tick is used only when the target is a RichDialogStart; otherwise
    // ensureDone completes the remainder.
    monitor = MonitorUtil.begin(monitor, "Search by ProcessCall", processModelsInScope.size() * 2);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.PROCESS_CALL))
      {
        return;
      }

      PID pid = toPid(queryString);
      if (pid == null)
      {
        return;
      }

      // The query must be the PID of a callable start inside the scoped models. When several
      // elements carry that PID, the first one found is used.
      CallableStartEvent targetElement = findProcessElementByPidInProcesses(processModelsInScope, pid, CallableStartEvent.class);
      if (targetElement == null)
      {
        return;
      }

      queriedElementDesc = buildElementDesc(targetElement);
      // The signature pairs the qualified name of the target's root process with the start's own
      // signature, so a caller must agree on both of them to match.
      ProcessCallSignature processCallSignature = new ProcessCallSignature(targetElement.getRootProcess()
              .getFullQualifiedName(), targetElement.getSignature());
      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByProcessCall(MonitorUtil.newSub(monitor, 1), process, processCallSignature);
        if (targetElement instanceof RichDialogStart)
        {
          searchByEmbeddedRdProcessCall(MonitorUtil.newSub(monitor, 1), process, processCallSignature);
        }
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * Builds the type's simple name, found through the element's legacy Z object, followed by the
   * quoted name when the name is not blank. Runs of newlines in the name become a single space, so
   * a name of "Load", two newlines and "Data" shows as 'Load Data'.
   */
  private String buildElementDesc(ProcessElement element)
  {
    StringBuilder descBuilder = new StringBuilder();
    descBuilder.append(ProcessElementFactory.getTypeFor(element.getLegacyAPI().getZObject()).getSimpleName());
    if (StringUtils.isNotBlank(element.getName()))
    {
      String displayableName = StringUtils.replacePattern(element.getName(), "\n+", " ");
      descBuilder.append(" '").append(displayableName).append("'");
    }
    return descBuilder.toString();
  }

  /**
   * Searches the processes in the set's iteration order and stops at the first one that holds an
   * element of the given type with this PID. Returns null when no process holds one.
   */
  private <T extends ProcessElement> T findProcessElementByPidInProcesses(
          Set<ch.veltavan.ivy.process.model.Process> processModelsInScope, PID pid, Class<T> type)
  {
    T foundElement = null;
    for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
    {
      List<T> foundElements = process.search().type(type).pid(pid).findDeep();
      if (!foundElements.isEmpty())
      {
        foundElement = foundElements.get(0);
        break;
      }
    }
    return foundElement;
  }

  private void searchByProcessCall(IProgressMonitor monitor, ch.veltavan.ivy.process.model.Process process,
          final ProcessCallSignature qualifiedSignatureToFind)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);

      // Keeps callers whose target signature passes equalsSimpleParameterNameAndIgnoreReturn
      // against the wanted signature and whose target process name equals the wanted qualified
      // process name.
      List<ProcessCaller> matchingStarts = process
              .search()
              .type(ProcessCaller.class)
              .and(
                      (ProcessCaller processCall) -> qualifiedSignatureToFind
                              .getSignature()
                              .equalsSimpleParameterNameAndIgnoreReturn(
                                      processCall.getCallTarget().getSignature()))
              .and((ProcessCaller processCall) -> qualifiedSignatureToFind
                      .getProcessName()
                      .equals(processCall.getCallTarget().getProcessName()))
              .findDeep();

      for (ProcessCaller processCall : matchingStarts)
      {
        // The match text is the call target's string form, so highlighting marks the parts of it
        // that the query pattern hits.
        result.add(createMatch(processCall, ProcessSearchField.PROCESS_CALL, processCall.getCallTarget()
                .toString()));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByEmbeddedRdProcessCall(IProgressMonitor monitor,
          ch.veltavan.ivy.process.model.Process process,
          ProcessCallSignature qualifiedSignatureToFind)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);
      // Every RichDialogStart in the process is checked, whether or not it appeared among the
      // direct callers found above.
      List<RichDialogStart> embeddedRdCallers = process
              .search().type(RichDialogStart.class).findDeep();
      for (RichDialogStart embeddedCaller : embeddedRdCallers)
      {
        // Each start is asked for an embedded dialog config that matches the signature. A non-null
        // config yields a match with the text "@EmbeddedRichDialog ", the target dialog field id,
        // a dot and the signature.
        EmbeddedRichDialogInitConfig embeddedDialog = new RichDialogPanelService()
                .findEmbeddedDialog(embeddedCaller, qualifiedSignatureToFind);
        if (embeddedDialog != null)
        {
          result.add(createMatch(embeddedCaller,
                  ProcessSearchField.PROCESS_CALL,
                  new StringBuilder().append("@EmbeddedRichDialog ")
                          .append(embeddedDialog.getTargetDialogFieldId()).append(".")
                          .append(qualifiedSignatureToFind.getSignature().toString())
                          .toString()));
        }
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByExceptionCaller(IProgressMonitor monitor,
          Set<ch.veltavan.ivy.process.model.Process> processModelsInScope)
  {
    // One tick per process. Unlike the process-call pass, this pass has no second kind of caller
    // to check.
    monitor = MonitorUtil.begin(monitor, "Search by ExceptionUser", processModelsInScope.size());
    try
    {
      MonitorUtil.checkCanceled(monitor);
      if (!scope.containsField(ProcessSearchField.EXCEPTION_CALL))
      {
        return;
      }

      PID pid = toPid(queryString);
      if (pid == null)
      {
        return;
      }

      // The query must be the PID of an error start event in the scoped models. Callers are then
      // the elements whose exception configs target that PID.
      ErrorStartEvent foundElement = findProcessElementByPidInProcesses(processModelsInScope, pid,
              ErrorStartEvent.class);
      if (foundElement == null)
      {
        return;
      }

      queriedElementDesc = buildElementDesc(foundElement);
      for (ch.veltavan.ivy.process.model.Process process : processModelsInScope)
      {
        searchByExceptionUser(MonitorUtil.newSub(monitor, 1), process, foundElement);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void searchByExceptionUser(IProgressMonitor monitor,
          ch.veltavan.ivy.process.model.Process process,
          final ErrorStartEvent exceptionEventStart)
  {
    monitor = MonitorUtil.begin(monitor, process.getName(), 1);
    try
    {
      MonitorUtil.checkCanceled(monitor);

      // hasExceptionStart keeps only callers that have at least one config targeting the start.
      // The inner loop then adds one match per targeting config, so a caller with two such configs
      // appears twice, once with each raw error code as its text.
      List<ExceptionCaller> exceptionCallers = process
              .search()
              .type(ExceptionCaller.class)
              .and(hasExceptionStart(exceptionEventStart))
              .findDeep();

      for (ExceptionCaller exceptionCaller : exceptionCallers)
      {
        for (ExceptionConfig exceptionConfig : exceptionCaller.getExceptionConfigs())
        {
          if (Objects.equals(exceptionConfig.getTarget(), exceptionEventStart.getPid()))
          {
            result.add(createMatch(exceptionCaller, ProcessSearchField.EXCEPTION_CALL,
                    exceptionConfig.getErrorCode().getRawCode()));
          }
        }
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * Objects.equals lets a config with a null target be compared without failing. Such a config
   * counts only if the start's PID is null as well.
   */
  private static By.Filter<? super ExceptionCaller> hasExceptionStart(final ErrorStartEvent exceptionEventStart)
  {
    return (ExceptionCaller element) -> element.getExceptionConfigs().stream()
            .anyMatch((config) -> Objects.equals(config.getTarget(), exceptionEventStart.getPid()));
  }

  private SearchMatch<ProcessSearchField, BaseElement> createMatch(BaseElement element, ProcessSearchField field,
          String text)
  {
    SearchMatch<ProcessSearchField, BaseElement> match = new SearchMatch<ProcessSearchField, BaseElement>(element,
            field, text);

    // The highlighted regions are found by running the pattern over the match text again. For
    // example, the pattern "ab" over "abxab" gives the regions (0,2) and (3,2). Zero-length hits
    // are skipped because they mark no characters, and a text the pattern never hits, such as an
    // error code, gets no regions.
    Matcher matcher = pattern.matcher(text);
    while (matcher.find())
    {
      if (matcher.end() > matcher.start())
      {
        match.addMatchingRegion(new SearchMatch.Region(matcher.start(), matcher.end() - matcher.start()));
      }
    }

    return match;
  }

  private Set<ch.veltavan.ivy.process.model.Process> getProcessModelsInScope(IProgressMonitor monitor)
  {
    Set<IProcess> processesRdmInScope = getProcessesInScope(monitor);
    // Duplicate processes from overlapping project scopes are dropped only as far as the equals
    // method of the created Process models allows.
    Set<ch.veltavan.ivy.process.model.Process> processModelsInScope = new HashSet<ch.veltavan.ivy.process.model.Process>();
    for(IProcess processRdm : processesRdmInScope)
    {
      processModelsInScope.add(ProcessElementFactory.create(processRdm));
    }
    return processModelsInScope;
  }

  private Set<IProcess> getProcessesInScope(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Find all processes in search scope", TOTAL_WORK);
    try
    {
      if (scope.isSearchInWorkspace())
      {
        // In workspace scope the whole budget goes to one load of every process data model.
        return processManager.getDataModels(MonitorUtil.newSub(monitor, TOTAL_WORK)).getModels();
      }

      Set<IProcess> processes = new HashSet<IProcess>();
      List<IProjectProcessManager> projectProcessManagersInScope = getProjectProcessManagersInScope();
      // Each project manager gets an equal share of the budget, using integer division.
      int ticks = TOTAL_WORK / projectProcessManagersInScope.size();
      for (IProjectProcessManager projectProcessManager : projectProcessManagersInScope)
      {
        // When a scope asks for both, required projects take precedence over dependent projects. A
        // scope with neither searches only the project itself.
        if (scope.isSearchInRequiredProjects())
        {
          processes.addAll(projectProcessManager.getDataModels(
                  ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS,
                  MonitorUtil.newSub(monitor, ticks)).getModels());
        }
        else if (scope.isSearchInDependentProjects())
        {
          processes.addAll(projectProcessManager.getDataModels(
                  ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS,
                  MonitorUtil.newSub(monitor, ticks)).getModels());
        }
        else
        {
          processes.addAll(projectProcessManager.getDataModels(
                  ProjectRelationSearchScope.CURRENT_PROJECT,
                  MonitorUtil.newSub(monitor, ticks)).getModels());
        }
      }
      return processes;
    }
    catch (ResourceDataModelException e)
    {
      // A data model failure leaves every later pass with no processes to search, rather than
      // aborting execute.
      return Collections.emptySet();
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private List<IProjectProcessManager> getProjectProcessManagersInScope() throws ResourceDataModelException
  {
    List<IProjectProcessManager> managers = new ArrayList<IProjectProcessManager>();
    for (IProject project : scope.getProjectsToSearchIn())
    {
      // Each project's data model is cast to IProjectProcessManager, so a data model of any other
      // type throws ClassCastException here.
      managers.add((IProjectProcessManager)processManager.getProjectDataModelFor(project));
    }
    return managers;
  }

  private static Pattern createPattern(String queryString)
  {
    return PatternConstructor.createPattern(queryString, true, false, false);
  }

  public SearchResult<ProcessSearchField, BaseElement> getResult()
  {
    return result;
  }

  @Override
  public String getDisplayableQueryString()
  {
    // With the fields NAME and PID and the query foo, this gives "Process: (NAME|PID) = foo".
    // After a process-call or exception pass has found its target, the text becomes "Process:
    // (NAME|PID) = <description> (foo)".
    String queryStringToDisplay = queryString;
    if (StringUtils.isNotBlank(queriedElementDesc))
    {
      queryStringToDisplay = new StringBuilder(queriedElementDesc).append(" (").append(queryString).append(")")
              .toString();
    }

    return new StringBuilder("Process: (").append(StringUtils.join(scope.getFieldsToSearchIn(), "|")).append(") = ")
            .append(queryStringToDisplay).toString();
  }

  @Override
  public String toString()
  {
    // Delegates so that a query object prints the same text as its displayable query string.
    return getDisplayableQueryString();
  }

}
