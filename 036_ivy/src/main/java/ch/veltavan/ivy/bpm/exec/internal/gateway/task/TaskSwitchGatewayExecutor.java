/*
 * Runs a task switch gateway at execution time, using a config built by the gateway factory.
 * Entering the gateway and rejoining both delegate to the shared task switch end request executor
 * with the config's task config. Resuming one of the created tasks reads the process data and call
 * stack stored on the injected current task. It maps the task's link to a gateway output and
 * returns them so the engine continues along that output.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndRequestExecutor;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

@SuppressWarnings("restriction")
public class TaskSwitchGatewayExecutor implements ITaskSwitchElementExecutor<TaskSwitchGatewayConfig> {

  @Inject private TaskSwitchEndRequestExecutor taskSwitchEndRequestExecutor;
  @Inject private ITask task;

  @Override
  public void execute(TaskSwitchExecutionContext context, TaskSwitchGatewayConfig config) {
    taskSwitchEndRequestExecutor.execute(context, config.taskConfig());
  }

  @Override
  public ResumeData resumeTask(
      TaskSwitchGatewayConfig config,
      String taskIvpLink,
      IBpmnExecutionContext context) {

    // The injected task is the one being resumed; its stored internal data holds the process data
    // under the IN variable name, expected to be a CompositeObject.
    var currentTaskData = task.getInternalProcessData();
    var data =
        (CompositeObject) currentTaskData.getValue(IvyScriptProcessVariables.IN.getVariableName());

    // The output is derived from the link's task identifier, so each created task leaves the
    // gateway on its own flow.
    var taskOutputName = getOutputForTaskIdentifier(TaskIdentifier.createFromLinkName(taskIvpLink));

    // Resuming fails fast when the gateway element has no flow output with the derived name,
    // rather than returning an output the engine cannot follow.
    if (!context.getProcessElement().getFlowOutputNames().contains(taskOutputName)) {
      throw new IllegalArgumentException(
          "The TaskSwitchGateway does not have an output '"
              + taskOutputName
              + "' for the task '"
              + taskIvpLink
              + "'.");
    }

    // The call stack comes from the task's stored data so sub-process nesting at the time the task
    // was created is restored on resume.
    return new ResumeData(
        data,
        currentTaskData.getCallStack(),
        taskOutputName);
  }

  private OutputName getOutputForTaskIdentifier(TaskIdentifier taskIdentifier) {
    // Output names follow the pattern "out" plus the raw identifier, so a raw identifier of "2"
    // yields "out2".
    return new OutputName("out" + taskIdentifier.getRawIdentifier());
  }

  @Override
  public void rejoinTask(
      TaskSwitchGatewayConfig config, IBpmnExecutionContext context) {
    // Rejoin uses the same task config as execute.
    taskSwitchEndRequestExecutor.executeRejoin(context, config.taskConfig());
  }
}
