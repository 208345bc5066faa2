/*
 * Ends a set of joined tasks and starts the tasks that follow them. endJoiningTaskAndStartNewTask
 * reads each joined task's in value by join path and runs the mapping script to get an out object.
 * It then runs the task script with in and out to get task definitions, evaluates any attached
 * signal codes against out, and hands everything to the workflow session. The mapping and task
 * executors are single injected instances, so variables set through withValueForVariable stay on
 * them, while signal and post-create scripts take an executor from a provider on each call.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.NewTasksDefinition;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;

import com.google.inject.Provider;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class TaskSwitchEndJoiner {

  @Inject
  private IWorkflowSession session;
  @Inject
  private BpmIvyScriptExecutor mappingScriptExecutor;
  @Inject
  private BpmIvyScriptExecutor taskScriptExecutor;
  @Inject
  private Provider<BpmIvyScriptExecutor> createdTaskScriptExecutor;
  @Inject
  private Provider<BpmIvyScriptExecutor> signalCodeExecutor;
  @Inject
  private IProcessRequest request;

  public ITask endJoiningTaskAndStartNewTask(List<ITask> joinTasks, TaskJoinConfig joinConfig) {
    return endJoiningTaskAndStartNewTask(joinTasks, joinConfig, null);
  }
  
  /**
   * ends the joining task and returns the created auto task
   *
   * @return the created auto task if any
   */
  public ITask endJoiningTaskAndStartNewTask(List<ITask> joinTasks, TaskJoinConfig joinConfig, AttachedSignalBoundaryEventConfig attachedSignalConfig) {
    // Order matters: the mapping result feeds both the task script and the signal evaluation, and
    // the first joined task supplies the call stack, so joinTasks must not be empty or get(0)
    // throws.
    Map<String, Object> inVars = getInValues(joinTasks, joinConfig.getInputNames());
    CompositeObject out = executeMapping(inVars, joinConfig);
    List<TaskDefinition> taskDefs = createNextTaskDefinition(inVars, out, joinConfig);

    ICallStack callStackOfFirstTask = joinTasks.get(0).getInternalProcessData().getCallStack();
    IProcessData newProcessData = defineNewProcessData(out, callStackOfFirstTask);

    NewTasksDefinition taskDefinitions = new NewTasksDefinition(taskDefs, createAndEvaluateSignalDefinitions(attachedSignalConfig, out));
    return session.endJoiningTasksAndStartNewTasks(joinTasks, newProcessData, taskDefinitions);
  }
  
  private List<SignalDefinition> createAndEvaluateSignalDefinitions(AttachedSignalBoundaryEventConfig attachedSignalConfig, CompositeObject out) {
    if (attachedSignalConfig == null) {
      return Collections.emptyList();
    }
    return attachedSignalConfig.getSignalEvents().stream()
      .map(it -> evaluateSignalDefinition(it, out))
      .collect(Collectors.toList());
    
  }

  private SignalDefinition evaluateSignalDefinition(SignalDefinition signalDefinition, CompositeObject out) {
    SignalCode codePattern = signalDefinition.codePattern();
    // Wraps the raw code pattern as a macro expression so its macros are expanded against out,
    // which is bound both as in and as out.
    IvyScriptCode macroScript = new IvyScriptCodeBuilder().append(new MacroExpression(codePattern.getRawCode())).toScript();
    String evaluatedSignalCode = signalCodeExecutor.get()
      .withValueForOutVariable(out)
      .withValueForInVariable(out)
      .forMacro(macroScript)
      .asSystem()
      .execute()
      .getResultAs(String.class);
    SignalCode evalSignalCode = SignalCode.of(evaluatedSignalCode);
    // The expanded code must be valid with no macro left; otherwise the whole join fails with
    // IllegalArgumentException.
    if (evalSignalCode.isValid() && !evalSignalCode.hasMacro()) {
      return new SignalDefinition(evalSignalCode, signalDefinition.eventStartPid());
    } 
    throw new IllegalArgumentException("The signal code must be valid and must not contain macros: '"+evalSignalCode.getRawCode()+"'");
  }

  /**
   * Sets the variable on both shared executors; it has to be called before
   * endJoiningTaskAndStartNewTask for the mapping and task scripts to see it.
   */
  public void withValueForVariable(String value, String variableName) {
    mappingScriptExecutor.withValueForVariable(value, variableName);
    taskScriptExecutor.withValueForVariable(value, variableName);
  }

  private CompositeObject executeMapping(Map<String, Object> inVars, TaskJoinConfig joinConfig) {
    mappingScriptExecutor.withValuesForVariables(inVars);
    return mappingScriptExecutor
            .forScript(joinConfig.getMappingScript())
            .asSystem()
            .execute()
            .getValueOfOutVariable();
  }

  private List<TaskDefinition> createNextTaskDefinition(Map<String, Object> inVars, CompositeObject out, TaskJoinConfig joinConfig) {
    taskScriptExecutor.withValuesForVariables(inVars);

    // The task script sees every named input plus the mapping result as out, and must leave its
    // result in the variable taskDefinitions.
    List<TaskDefinition> taskDefs = taskScriptExecutor
            .withValueForVariable(out, IvyScriptProcessVariables.OUT)
            .withMacroExpansion()
            .forScript(joinConfig.getTaskScript())
            .asSystem()
            .execute()
            .getValueOfVariableName("taskDefinitions");
    taskDefs.forEach(taskDef -> {
      setOffline(joinConfig, taskDef);
      // The listener runs once per created task and picks that task's post-construct script by the
      // identifier taken from its start request path.
      taskDef.setCreationListener((newTask) -> executePostCreateScript(newTask, inVars, joinConfig));
    });
    return taskDefs;
  }

  private void setOffline(TaskJoinConfig joinConfig, TaskDefinition taskDef) {
    if (joinConfig.isOffline()) {
      String requestPath = taskDef.getStartRequestPath();
      // Strips a trailing IVP extension, if present, before adding the IOT one, so the extension
      // is swapped rather than doubled.
      requestPath = Strings.CS.removeEnd(requestPath, RequestPath.Extension.IVP.get());
      taskDef.setStartRequestPath(requestPath + RequestPath.Extension.IOT.get());
    }
    // Runs for every definition, so an online join sets the flag to false explicitly.
    taskDef.setOfflineTask(joinConfig.isOffline());
  }

  private void executePostCreateScript(ITask newTask, Map<String, Object> inVars, TaskJoinConfig joinConfig) {
    TaskIdentifier identifier = getFrom(newTask);
    IvyScriptCode postConstructScript = joinConfig.getPostTaskConstructScript(identifier);
    if (postConstructScript.isEmpty()) {
      return;
    }
    createdTaskScriptExecutor.get()
            .withValuesForVariables(inVars)
            .withValueForVariable(newTask, "task")
            .forScript(postConstructScript)
            .asSystem()
            .execute();
  }

  private static TaskIdentifier getFrom(ITask task) {
    // For a start request path ending in a/b/TaskA.ivp the last segment is TaskA.ivp and the
    // identifier is TaskA; a path with no slash yields an empty identifier, and a segment with no
    // dot is kept whole.
    String link = StringUtils.substringAfterLast(task.getStart().getStartRequestPath(), "/");
    String taskIdNoExtension = StringUtils.substringBeforeLast(link, ".");
    return new TaskIdentifier(taskIdNoExtension);
  }

  private Map<String, Object> getInValues(List<ITask> joinTasks, List<InputName> inputNames) {
    // Builds one entry per input name, holding the in value of the joined task on that input's
    // join path; repeated input names make toMap throw IllegalStateException.
    return inputNames.stream().collect(Collectors.toMap(InputName::name, in -> {
      ITask task = getTaskForInput(joinTasks, in);
      return getDataForInput(task);
    }));
  }

  private ITask getTaskForInput(List<ITask> joinTasks, InputName input) {
    Integer joinPathId = toJoinPathId(input);
    // Null tasks and tasks without an end are skipped; if several match, findAny may return any of
    // them, and if none match the join fails with a message listing all join tasks.
    return joinTasks.stream()
            .filter(Objects::nonNull)
            .filter(task -> {
              ITaskEnd end = task.getEnd();
              if (end == null) {
                return false;
              }
              return Objects.equals(end.getJoinPathId(), joinPathId);
            })
            .findAny()
            .orElseThrow(()
                    -> new IllegalStateException("Task for join path input '" + input.name()
                    + "' (id=" + joinPathId + ") not found."
                    + "\nNo matching joinTask can be evaluated from " + joinTasks)
            );
  }

  static Integer toJoinPathId(InputName input) {
    // Input ordinals start at one while join path ids start at zero, e.g. an input with ordinal 2
    // maps to join path id 1.
    return input.getOrdinal() - 1;
  }

  private static Object getDataForInput(ITask joinTask) {
    IProcessData taskProcessData = joinTask.getInternalProcessData();
    return taskProcessData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private IProcessData defineNewProcessData(CompositeObject out, ICallStack stack) {
    IProcessData startProcessData = session.createProcessData();
    // The mapping result becomes the new process data's default flow value.
    startProcessData.setValue(InputName.FLOW_DEFAULT.name(), out, true);
    startProcessData.setCallStack(stack);
    return startProcessData;
  }
  
  public List<ITask> getPreviouslyFailedJoiningTasks(){
    // Reads the tasks to rejoin from the RETRY_JOINING_TASKS request parameter.
    return request.getParameter("RETRY_JOINING_TASKS");
  }
  
}
