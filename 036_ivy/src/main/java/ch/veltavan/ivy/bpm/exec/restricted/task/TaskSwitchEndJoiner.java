/*
 * Completes a join: it gathers the in data of every joined task, runs the mapping script to build
 * the new out object, and runs the task script to get the definitions of the tasks to create. It
 * then hands all of this to the workflow session, which ends the joined tasks and starts the new
 * ones. When attached signal boundary events are configured, their code patterns are evaluated as
 * macros against out. Each task definition gets a creation listener that runs its post-construct
 * script. Values set through withValueForVariable stay on the two injected executors, while signal
 * and post-create scripts use executors taken fresh from providers.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.ConnectorPointName;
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

public class TaskSwitchEndJoiner
{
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

  public ITask endJoiningTaskAndStartNewTask(List<ITask> joinTasks, TaskJoinConfig joinConfig)
  {
    return endJoiningTaskAndStartNewTask(joinTasks, joinConfig, null);
  }

  public ITask endJoiningTaskAndStartNewTask(List<ITask> joinTasks, TaskJoinConfig joinConfig, AttachedSignalBoundaryEventConfig attachedSignalConfig)
  {
    // This must run first, because both the mapping script and the task script receive these
    // values, keyed by input name.
    Map<String, Object> inVars = getInValues(joinTasks, joinConfig.getInputNames());
    CompositeObject out = executeMapping(inVars, joinConfig);

    List<TaskDefinition> taskDefs = createNextTaskDefinition(inVars, out, joinConfig);

    // The new process data inherits the call stack of the first task in the list, so the list must
    // not be empty.
    ICallStack callStackOfFirstTask = joinTasks.get(0).getInternalProcessData().getCallStack();
    IProcessData newProcessData = defineNewProcessData(out, callStackOfFirstTask);
    NewTasksDefinition taskDefinitions = new NewTasksDefinition(taskDefs, createAndEvaluateSignalDefinitions(attachedSignalConfig, out));

    return session.endJoiningTasksAndStartNewTasks(joinTasks, newProcessData, taskDefinitions);
  }

  private List<SignalDefinition> createAndEvaluateSignalDefinitions(AttachedSignalBoundaryEventConfig attachedSignalConfig,
      CompositeObject out)
  {
    // Without an attached-signal configuration, the new tasks get an empty signal list.
    if (attachedSignalConfig == null)
    {
      return Collections.emptyList();
    }

    return attachedSignalConfig.getSignalEvents().stream()
            .map(it -> evaluateSignalDefinition(it, out))
            .collect(Collectors.toList());
  }

  private SignalDefinition evaluateSignalDefinition(SignalDefinition signalDefinition,
          CompositeObject out)
  {
    SignalCode codePattern = signalDefinition.codePattern();
    // The raw pattern is wrapped as a macro expression, so any placeholders in it are filled from
    // the script context.
    IvyScriptCode macroScript = new IvyScriptCodeBuilder()
            .append(new MacroExpression(codePattern.getRawCode()))
            .toScript();

    // out is bound as both the in and the out variable, so the macro can refer to either name.
    String evaluatedSignalCode = signalCodeExecutor.get()
            .withValueForOutVariable(out)
            .withValueForInVariable(out)
            .forMacro(macroScript).asSystem()
            .execute()
            .getResultAs(String.class);

    SignalCode evalSignalCode = SignalCode.of(evaluatedSignalCode);

    // The result must be a plain, valid code; an invalid code, or one that still contains a macro,
    // aborts the whole join with IllegalArgumentException.
    if (!evalSignalCode.isValid() || evalSignalCode.hasMacro())
    {
      throw new IllegalArgumentException("The signal code must be valid and must not contain macros: '" + evalSignalCode.getRawCode() + "'");
    }

    return new SignalDefinition(evalSignalCode, signalDefinition.eventStartPid());
  }

  /**
   * Values set here stay on the mapping and task executors and apply to every later run of this
   * instance.
   */
  public void withValueForVariable(String value, String variableName)
  {
    mappingScriptExecutor.withValueForVariable(value, variableName);
    taskScriptExecutor.withValueForVariable(value, variableName);
  }

  private CompositeObject executeMapping(Map<String, Object> inVars, TaskJoinConfig joinConfig)
  {
    mappingScriptExecutor.withValuesForVariables(inVars);
    return mappingScriptExecutor.forScript(joinConfig.getMappingScript()).asSystem().execute()
            .getValueOfOutVariable();
  }

  private List<TaskDefinition> createNextTaskDefinition(Map<String, Object> inVars, CompositeObject out, TaskJoinConfig joinConfig)
  {
    taskScriptExecutor.withValuesForVariables(inVars);
    // The task script is expected to leave a list of TaskDefinition in the variable
    // taskDefinitions; unlike the mapping run, this run expands macros.
    List<TaskDefinition> taskDefs = (List<TaskDefinition>) taskScriptExecutor
            .withValueForVariable(out, IvyScriptProcessVariables.OUT)
            .withMacroExpansion()
            .forScript(joinConfig.getTaskScript())
            .asSystem()
            .execute().getValueOfVariableName("taskDefinitions");
    taskDefs.forEach(taskDef ->
    {
      setOffline(joinConfig, taskDef);
      // The listener runs later, when the session creates each task, and it reuses the inVars
      // captured here.
      taskDef.setCreationListener(newTask -> executePostCreateScript(newTask, inVars, joinConfig));
    });
    return taskDefs;
  }

  private void setOffline(TaskJoinConfig joinConfig, TaskDefinition taskDef)
  {
    // For offline joins a trailing IVP extension is removed if present, and the IOT extension is
    // appended; a path without the IVP ending just gets IOT added.
    if (joinConfig.isOffline())
    {
      String requestPath = taskDef.getStartRequestPath();
      requestPath = Strings.CS.removeEnd(requestPath, RequestPath.Extension.IVP.get());
      taskDef.setStartRequestPath(requestPath + RequestPath.Extension.IOT.get());
    }
    // The flag is set on every definition, so online joins explicitly get false.
    taskDef.setOfflineTask(joinConfig.isOffline());
  }

  private void executePostCreateScript(ITask newTask, Map<String, Object> inVars, TaskJoinConfig joinConfig)
  {
    TaskIdentifier identifier = getFrom(newTask);
    IvyScriptCode postConstructScript = joinConfig.getPostTaskConstructScript(identifier);
    if (postConstructScript.isEmpty())
    {
      return;
    }
    createdTaskScriptExecutor.get()
            .withValuesForVariables(inVars)
            .withValueForVariable(newTask, "task")
            .forScript(postConstructScript)
            .asSystem()
            .execute();
  }

  private static TaskIdentifier getFrom(ITask task)
  {
    // The identifier is the last path segment without its extension: "x/start/TaskB.ext" gives
    // "TaskB", and a path with no "/" gives an empty identifier.
    String link = StringUtils.substringAfterLast(task.getStart().getStartRequestPath(), "/");
    String taskIdNoExtension = StringUtils.substringBeforeLast(link, ".");
    return new TaskIdentifier(taskIdNoExtension);
  }

  private Map<String, Object> getInValues(List<ITask> joinTasks, List<InputName> inputNames)
  {
    // Collectors.toMap throws if two inputs share a name; each name maps to the in data of the
    // task on its join path.
    return inputNames.stream().collect(Collectors.toMap(ConnectorPointName::getName, in -> {
      ITask task = getTaskForInput(joinTasks, in);
      return getDataForInput(task);
    }));
  }

  private ITask getTaskForInput(List<ITask> joinTasks, InputName input)
  {
    Integer joinPathId = toJoinPathId(input);
    // Null tasks and tasks without an end are skipped; if no task matches, an
    // IllegalStateException lists all the join tasks.
    return joinTasks.stream()
            .filter(Objects::nonNull)
            .filter(task -> {
              ITaskEnd end = task.getEnd();
              if (end == null){
              return false;
            }
              return Objects.equals(end.getJoinPathId(), joinPathId);
    })
            .findAny()
            .orElseThrow(() -> new IllegalStateException("Task for join path input '"+input.getName()+"' (id="+joinPathId+") not found.\n" +
                    "No matching joinTask can be evaluated from " + joinTasks));
  }

  /**
   * Converts the 1-based ordinal to a 0-based id: ordinal 1 gives 0 and ordinal 2 gives 1.
   * TaskSwitchStartJoiner uses this too, so both sides number join paths the same way.
   */
  static Integer toJoinPathId(InputName input)
  {
    return input.getOrdinal() - 1;
  }

  private static Object getDataForInput(ITask joinTask)
  {
    IProcessData taskProcessData = joinTask.getInternalProcessData();
    // This reads the in value that TaskSwitchStartJoiner stored in the task's process data before
    // the join.
    return taskProcessData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private IProcessData defineNewProcessData(CompositeObject out, ICallStack stack)
  {
    IProcessData startProcessData = session.createProcessData();
    // out is stored under the default flow input name, so the started tasks read it as their
    // incoming data.
    startProcessData.setValue(InputName.FLOW_DEFAULT.getName(), out, true);
    startProcessData.setCallStack(stack);
    return startProcessData;
  }

  @SuppressWarnings("unchecked")
  public List<ITask> getPreviouslyFailedJoiningTasks()
  {
    // The parameter is assumed to hold a list of ITask; the cast is unchecked.
    return (List<ITask>) request.getParameter("RETRY_JOINING_TASKS");
  }

}
