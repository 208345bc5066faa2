/*
 * Prepares the current task for a join at a task-switch element. It stores the call stack, the in
 * data and any extra variables in the task's process data, then asks the workflow session to
 * register the task for joining. Variables reach the process data only if withValueForVariable is
 * called before startTaskJoining. TaskSwitchEndRequestExecutor treats an empty list from the
 * session as an unfinished join.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.JoinTaskOptions;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSwitchStartJoiner
{
  @Inject
  private ITask task;
  @Inject
  private IWorkflowSession session;

  private ITaskSwitchElementExecutor.TaskSwitchExecutionContext context;
  private TaskConfig config;
  /**
   * Keys are variable names; setting the same name again replaces the earlier value.
   */
  private final Map<String, String> variables = new HashMap<>();

  void withValueForVariable(String value, String name)
  {
    variables.put(name, value);
  }

  public List<ITask> startTaskJoining(ITaskSwitchElementExecutor.TaskSwitchExecutionContext taskContext, TaskConfig taskConfig)
  {
    this.context = taskContext;
    this.config = taskConfig;

    // This must happen before joining, because TaskSwitchEndJoiner later reads each joined task's
    // in value from this process data.
    storeProcessData();
    
    return startTaskJoining();
  }

  private void storeProcessData()
  {
    IProcessData processData = task.getInternalProcessData();
    processData.setCallStack(context.getCallStack());
    String taskEndDataVar = IvyScriptProcessVariables.IN.getVariableName();
    processData.setValue(taskEndDataVar, context.getIn(), true);
    
    for (Map.Entry<String,String> entry : variables.entrySet()){
      processData.setValue(entry.getKey(),entry.getValue(),true);
    }
  }

  private List<ITask> startTaskJoining()
  {
    IProcessElement taskSwitchElement = context.getBpmnContext().getProcessElement();
    PID pid = taskSwitchElement.getId();
    // Uses the same ordinal-minus-one numbering that the end joiner uses to match tasks to inputs.
    Integer joinPathId = TaskSwitchEndJoiner.toJoinPathId(context.getInputName());
    // The number of tasks to join equals the number of flow inputs: three incoming connectors mean
    // three tasks.
    int numberOfTasksToJoin = taskSwitchElement.getFlowInputNames().size();
    JoinTaskOptions options = new JoinTaskOptions(joinPathId, numberOfTasksToJoin);
    WorkflowProcessElement element = WorkflowProcessElement.create()
            .pid(pid)
            .name(taskSwitchElement.getName())
            .description(config.getElementDescription())
            .toElement();
    // The end-page flag is passed along with the element kind and the join options.
    return session.joiningTasks(task, element, config.getTaskElementKind(), options, config.hasEndPage());
  }

}
