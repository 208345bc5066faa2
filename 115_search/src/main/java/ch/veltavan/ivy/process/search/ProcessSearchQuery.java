/*
 * Runs one text query against process models and gathers every hit as a SearchMatch in a single
 * SearchResult. execute clears the result and resolves the processes in scope once: the whole
 * workspace, or the chosen projects plus required, dependent or no related projects. It then runs
 * one pass for each field the scope enables. Text fields are matched with one Pattern built from
 * the query in the constructor. The PID, process-call and exception-call passes instead parse the
 * query as a PID and look up the element it names. The two call passes also store a description of
 * that element, which getDisplayableQueryString puts in front of the raw query.
 */
package ch.veltavan.ivy.process.search;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.ivy.search.restricted.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class ProcessSearchQuery implements ISearchQuery<ProcessSearchField, BaseElement>
{
  /**
   * One object for the query's whole life: execute empties it before searching, and getResult
   * hands out this same instance, so callers see it filled in place.
   */
  private final SearchResult<ProcessSearchField, BaseElement> result = new SearchResult<ProcessSearchField, BaseElement>();
  private final String queryString;
  /**
   * Stays null until a process-call or exception-call pass finds its target element; execute sets
   * it but never clears it.
   */
  private String queriedElementDesc;
  /**
   * Built once from queryString and shared by every text pass, the inscription filter and the
   * region marking in createMatch.
   */
  private final Pattern pattern;
  private final SearchScope<ProcessSearchField> scope;
  private final IProcessManager processManager;

  public ProcessSearchQuery(IProcessManager processManager, String queryString, SearchScope<ProcessSearchField> scope)
  {
    this.processManager = processManager;
    this.queryString = queryString;
    this.pattern = createPattern(queryString);
    this.scope = scope;
  }

  @Override
  public void execute()
  {
    // With no field selected this returns before clearing, so matches from a previous run stay in
    // the result.
    if (this.scope.getFieldsToSearchIn().isEmpty())
    {
      return;
    }

    clearResult();
    // An empty query clears old matches but searches nothing; a query of only spaces is not empty
    // and still runs every pass.
    if (this.queryString.isEmpty())
    {
      return;
    }
    // The scope is resolved once and passed to each pass; searchPid does not use it because it
    // finds its process by GUID through searchProcess.
    Set<Process> processModelsInScope = getProcessModelsInScope();
    searchPid();
    searchByProcessNamespace(processModelsInScope);
    searchByName(processModelsInScope);
    searchByDescription(processModelsInScope);
    searchByTag(processModelsInScope);
    searchByInscription(processModelsInScope);
    searchByProcessCall(processModelsInScope);
    searchByExceptionCaller(processModelsInScope);
  }

  @Override
  public void execute(IProgressMonitor monitor)
  {
    execute();
  }

  private void clearResult()
  {
    this.result.clear();
  }

  /**
   * The query must parse as a PID, and the PID's process GUID selects one process in scope. If the
   * PID is the process's own, the process alone is the match; otherwise every nested element with
   * that PID is added. These matches carry the raw PID as text and no regions, because they skip
   * createMatch.
   */
  private void searchPid()
  {
    if (!this.scope.containsField(ProcessSearchField.PID))
    {
      return;
    }
    PID pid = toPid(this.queryString);
    if (pid == null)
    {
      return;
    }
    IProcess process = searchProcess(pid.getProcessGuid());
    if (process == null)
    {
      return;
    }
    Process processModel = process.getModel();
    if (pid.equals(processModel.getPid()))
    {
      result.add(new SearchMatch<>(processModel, ProcessSearchField.PID, pid.getRawPid()));
      return;
    }
    List<BaseElement> matchingElements = processModel.search().pid(pid).findDeep();
    for (BaseElement element : matchingElements)
    {
      result.add(new SearchMatch<>(element, ProcessSearchField.PID, pid.getRawPid()));
    }
  }

  /**
   * PID.of reports a malformed string with IllegalArgumentException; turning that into null lets
   * each PID-based pass skip quietly when the query is ordinary text.
   */
  private static PID toPid(String rawPid)
  {
    try
    {
      return PID.of(rawPid);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

  /**
   * In workspace mode the global manager is asked directly. Otherwise each selected project's
   * manager is tried in order, also searching required projects when the scope says so, and the
   * first non-null process wins. Dependent projects are not consulted here, unlike in
   * getProcessesInScope.
   */
  private IProcess searchProcess(String processId)
  {
    try
    {
      if (this.scope.isSearchInWorkspace())
      {
        return this.processManager.findProcess(processId);
      }
      for (IProjectProcessManager projectProcessManager : getProjectProcessManagersInScope())
      {
        IProcess process = projectProcessManager.findProcess(processId, this.scope.isSearchInRequiredProjects());
        if (process != null)
        {
          return process;
        }
      }
    }
    catch (ResourceDataModelException ex)
    {
      // model not available => nothing found
    }
    return null;
  }

  private void searchByProcessNamespace(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.NAMESPACE))
    {
      return;
    }
    for (Process process : processModelsInScope)
    {
      searchByProcessNamespace(process);
    }
  }

  private void searchByProcessNamespace(Process process)
  {
    // find succeeds on a hit anywhere in the namespace path, not only on a match of the whole
    // path.
    Matcher matcher = this.pattern.matcher(process.getFullQualifiedName().getPath());
    if (matcher.find())
    {
      this.result.add(createMatch(process, ProcessSearchField.NAMESPACE,
              process.getFullQualifiedName().getPath()));
    }
  }

  private void searchByName(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.NAME))
    {
      return;
    }
    for (Process processModel : processModelsInScope)
    {
      searchByName(processModel);
    }
  }

  /**
   * Both the process itself and its nested elements are checked, so one process can add several
   * NAME matches.
   */
  private void searchByName(Process processModel)
  {
    Matcher matcher = this.pattern.matcher(processModel.getName());
    if (matcher.find())
    {
      this.result.add(createMatch(processModel, ProcessSearchField.NAME, processModel.getName()));
    }

    List<BaseElement> matchingElements = processModel.search().name(this.pattern)
            .findDeep();
    for (BaseElement element : matchingElements)
    {
      this.result.add(createMatch(element, ProcessSearchField.NAME, element.getName()));
    }
  }

  private void searchByDescription(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.DESCRIPTION))
    {
      return;
    }
    for (Process processModel : processModelsInScope)
    {
      searchByDescription(processModel);
    }
  }

  private void searchByDescription(Process processModel)
  {
    Matcher matcher = this.pattern.matcher(processModel.getDescription());
    if (matcher.find())
    {
      this.result.add(createMatch(processModel, ProcessSearchField.DESCRIPTION,
              processModel.getDescription()));
    }

    List<BaseElement> matchingElements = processModel.search().description(this.pattern)
            .findDeep();
    for (BaseElement element : matchingElements)
    {
      this.result.add(createMatch(element, ProcessSearchField.DESCRIPTION,
              element.getDescription()));
    }
  }

  private void searchByTag(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.TAGS))
    {
      return;
    }
    for (Process processModel : processModelsInScope)
    {
      searchByTag(processModel);
    }
  }

  private void searchByTag(Process processModel)
  {
    // The cast relies on the tag filter returning only Tagable elements; the raw tag string is the
    // match text, so its regions show where the pattern hit inside it.
    List<BaseElement> matchingElements = processModel.search().tag(this.pattern).findDeep();
    for (BaseElement element : matchingElements)
    {
      this.result.add(createMatch(element, ProcessSearchField.TAGS,
              ((Tagable) element).getTags().getRawValue()));
    }
  }

  private void searchByInscription(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.INSCRIPTION))
    {
      return;
    }

    // One filter serves every process; it writes straight into this query's result through the
    // inner class below.
    SearchConfiguredInscriptionFilter filter = new SearchConfiguredInscriptionFilter(
            this.pattern);
    for (Process processModel : processModelsInScope)
    {
      searchByInscription(filter, processModel);
    }
  }

  private void searchByInscription(SearchConfiguredInscriptionFilter filter, Process processModel)
  {
    // the filter records the matches itself while being evaluated
    filter.matches(processModel);
    // findDeep is called only for the filter's side effect on nested elements; its returned list
    // is discarded because the matches are already recorded.
    processModel.search().and(filter).findDeep();
  }

  /**
   * Turns each matching aspect into an INSCRIPTION match whose text is key=value, then leaves the
   * decision to the base filter.
   */
  private class SearchConfiguredInscriptionFilter extends ConfiguredInscriptionFilter
  {
    public SearchConfiguredInscriptionFilter(Pattern pattern)
    {
      super(pattern);
    }

    @Override
    protected boolean matches(BaseElement element, Map<String, String> matchingAspects)
    {
      // One match per entry, so an element with two matching aspects appears twice, each with its
      // own key=value text and regions.
      for (Map.Entry<String, String> entry : matchingAspects.entrySet())
      {
        ProcessSearchQuery.this.result.add(createMatch(element, ProcessSearchField.INSCRIPTION,
                entry.getKey() + '=' + entry.getValue()));
      }
      return super.matches(element, matchingAspects);
    }
  }

  /**
   * The query PID must name a CallableStartEvent in scope. Its process's full name and its
   * signature reference form the signature that every ProcessCaller in scope is compared against.
   */
  private void searchByProcessCall(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.PROCESS_CALL))
    {
      return;
    }
    PID pid = toPid(this.queryString);
    if (pid == null)
    {
      return;
    }
    CallableStartEvent targetElement = findProcessElementByPidInProcesses(processModelsInScope, pid,
            CallableStartEvent.class);
    if (targetElement == null)
    {
      return;
    }
    this.queriedElementDesc = buildElementDesc(targetElement);
    ProcessCallSignature processCallSignature = new ProcessCallSignature(targetElement.getRootProcess().getFullQualifiedName(),
            targetElement.getSignature().toReference());
    for (Process processModel : processModelsInScope)
    {
      searchByProcessCall(processModel, processCallSignature);
    }
  }

  /**
   * A blank name adds nothing, and runs of newlines in a name collapse to one space; for example,
   * type simple name X and name "a\n\nb" give "X 'a b'". Without TypeInfo the text starts with the
   * space, e.g. " 'a b'".
   */
  private String buildElementDesc(ProcessElement element)
  {
    StringBuilder descBuilder = new StringBuilder();
    TypeInfo info = TypeInfo.ofElement(element);
    if (info != null)
    {
      descBuilder.append(info.elementClass().getSimpleName());
    }
    if (isNotBlank(element.getName()))
    {
      String displayableName = element.getName().replaceAll("\n+", " ");
      descBuilder.append(" '").append(displayableName).append("'");
    }
    return descBuilder.toString();
  }

  /**
   * Returns the first element of the given type with that PID from the first process that has one,
   * or null. HashSet iteration order is unspecified, so if several processes hold such an element,
   * which one is returned is not fixed.
   */
  private <T extends ProcessElement> T findProcessElementByPidInProcesses(Set<Process> processModelsInScope, PID pid, Class<T> type)
  {
    T foundElement = null;
    for (Process processModel : processModelsInScope)
    {
      List<T> foundElements = processModel.search().type(type).pid(pid).findDeep();
      if (!foundElements.isEmpty())
      {
        foundElement = foundElements.get(0);
        break;
      }
    }
    return foundElement;
  }

  private void searchByProcessCall(Process processModel,
          final ProcessCallSignature qualifiedSignatureToFind)
  {
    // A caller matches only when both the signature and the process name of its call target equal
    // those of the queried start; the match text is the call target's string form.
    List<ProcessCaller> matchingStarts = processModel.search().type(ProcessCaller.class)
            .and(element -> qualifiedSignatureToFind.getSignature().equals(element.getCallTarget().getSignature()))
            .and(element -> qualifiedSignatureToFind.getProcessName().equals(element.getCallTarget().getProcessName()))
            .findDeep();
    for (ProcessCaller processCall : matchingStarts)
    {
      this.result.add(createMatch(processCall, ProcessSearchField.PROCESS_CALL,
              processCall.getCallTarget().toString()));
    }
  }

  /**
   * Works like the process-call pass, but the target is an ErrorStartEvent and the callers are
   * elements whose exception configs point at its PID.
   */
  private void searchByExceptionCaller(Set<Process> processModelsInScope)
  {
    if (!this.scope.containsField(ProcessSearchField.EXCEPTION_CALL))
    {
      return;
    }
    PID pid = toPid(this.queryString);
    if (pid == null)
    {
      return;
    }
    ErrorStartEvent foundElement = findProcessElementByPidInProcesses(processModelsInScope, pid,
            ErrorStartEvent.class);
    if (foundElement == null)
    {
      return;
    }
    this.queriedElementDesc = buildElementDesc(foundElement);

    for (Process processModel : processModelsInScope)
    {
      searchByExceptionUser(processModel, foundElement);
    }
  }

  private void searchByExceptionUser(Process processModel, final ErrorStartEvent exceptionEventStart)
  {
    List<ExceptionCaller> exceptionCallers = processModel.search()
            .type(ExceptionCaller.class)
            .and(hasExceptionStart(exceptionEventStart))
            .findDeep();
    // The filter already ensures at least one config targets the start. The inner loop adds one
    // match per such config, so a caller that routes two error codes to the same start yields two
    // matches, each showing its raw error code.
    for (ExceptionCaller exceptionCaller : exceptionCallers)
    {
      for (ExceptionConfig exceptionConfig : exceptionCaller.getExceptionConfigs())
      {
        if (Objects.equals(exceptionConfig.getTarget(), exceptionEventStart.getPid()))
        {
          this.result.add(createMatch(exceptionCaller, ProcessSearchField.EXCEPTION_CALL,
                  exceptionConfig.getErrorCode().getRawCode()));
        }
      }
    }
  }

  private static By.Filter<? super ExceptionCaller> hasExceptionStart(final ErrorStartEvent exceptionEventStart)
  {
    // Objects.equals lets a config with a null target simply fail to match instead of throwing.
    return element -> element.getExceptionConfigs().stream()
            .anyMatch(config -> Objects.equals(config.getTarget(),
                    exceptionEventStart.getPid()));
  }

  /**
   * Each non-overlapping pattern hit in text becomes a region of start and length. For example, if
   * the pattern matches the literal ab, the text xabyab gives regions (1,2) and (4,2).
   */
  protected SearchMatch<ProcessSearchField, BaseElement> createMatch(BaseElement element,
          ProcessSearchField field, String text)
  {
    SearchMatch<ProcessSearchField, BaseElement> match = new SearchMatch<>(
            element, field, text);
    Matcher matcher = this.pattern.matcher(text);
    while (matcher.find())
    {
      // Zero-width hits are skipped because they would mark nothing; Matcher.find moves past them
      // itself, so the loop still ends.
      if (matcher.end() > matcher.start())
      {
        match.addMatchingRegion(
                new SearchMatch.Region(matcher.start(), matcher.end() - matcher.start()));
      }
    }
    return match;
  }

  /**
   * The HashSet drops duplicates when several IProcess entries yield models that are equal.
   */
  private Set<Process> getProcessModelsInScope()
  {
    Set<IProcess> processesRdmInScope = getProcessesInScope();
    Set<Process> processModelsInScope = new HashSet<>();
    for (IProcess processRdm : processesRdmInScope)
    {
      processModelsInScope.add(processRdm.getModel());
    }
    return processModelsInScope;
  }

  /**
   * When both flags are set, required projects take precedence over dependent ones. Any
   * ResourceDataModelException discards the whole set, including processes already gathered from
   * earlier projects.
   */
  private Set<IProcess> getProcessesInScope()
  {
    try
    {
      if (this.scope.isSearchInWorkspace())
      {
        return this.processManager.getDataModels().getModels();
      }

      Set<IProcess> processes = new HashSet<>();
      List<IProjectProcessManager> projectProcessManagersInScope = getProjectProcessManagersInScope();
      for (IProjectProcessManager projectProcessManager : projectProcessManagersInScope)
      {
        if (this.scope.isSearchInRequiredProjects())
        {
          processes.addAll(
                  projectProcessManager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
                          .getModels());
        }
        else if (this.scope.isSearchInDependentProjects())
        {
          processes.addAll(
                  projectProcessManager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS)
                          .getModels());
        }
        else
        {
          processes.addAll(projectProcessManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT)
                  .getModels());
        }
      }
      return processes;
    }
    catch (ResourceDataModelException ex)
    {
      // model not available => nothing found
    }
    return Collections.emptySet();
  }

  /**
   * Throws at the first project whose manager cannot be obtained; both callers catch this and
   * treat it as nothing found.
   */
  private List<IProjectProcessManager> getProjectProcessManagersInScope() throws ResourceDataModelException
  {
    ArrayList<IProjectProcessManager> managers = new ArrayList<>();
    for (IProject project : this.scope.getProjectsToSearchIn())
    {
      managers.add(this.processManager.getProjectDataModelFor(project));
    }
    return managers;
  }

  private static Pattern createPattern(String queryString)
  {
    return PatternConstructor.createPattern(queryString, true, false, false);
  }

  @Override
  public SearchResult<ProcessSearchField, BaseElement> getResult()
  {
    return this.result;
  }

  /**
   * For example, fields A and B with query foo give "Process: (A|B) = foo", using each field's
   * string form. After a call pass has found its target, the part after "=" becomes the element
   * description followed by "(foo)".
   */
  @Override
  public String getDisplayableQueryString()
  {
    String queryStringToDisplay = this.queryString;
    if (isNotBlank(this.queriedElementDesc))
    {
      queryStringToDisplay = this.queriedElementDesc + " (" + this.queryString + ")";
    }
    return "Process: (" + StringUtils.join(this.scope.getFieldsToSearchIn(), "|") + ") = "
            + queryStringToDisplay;
  }

  /**
   * Reuses the display string, so logs show the same text as the search UI.
   */
  @Override
  public String toString()
  {
    return getDisplayableQueryString();
  }

}
