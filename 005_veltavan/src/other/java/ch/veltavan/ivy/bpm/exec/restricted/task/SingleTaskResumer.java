/*
 * Rebuilds the data needed to continue a task at the injected process element: the task's stored
 * input variable, its call stack, and the element's single flow output. The element must have
 * exactly one output, otherwise an IllegalStateException names the task and the element.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

public class SingleTaskResumer {

  @Inject
  private IProcessElement element;
  @Inject
  private ITask task;

  public ResumeData resumeTask(String taskIvp) {
    var data = task.getInternalProcessData();
    // The value stored under the input variable name must be a CompositeObject, or the cast fails.
    var taskData = (CompositeObject) data.getValue(IvyScriptProcessVariables.IN.getVariableName());    
    return new ResumeData(taskData, data.getCallStack(), getFirstOutput(taskIvp));
  }

  private OutputName getFirstOutput(String taskIvp) {
    List<OutputName> outputValues = element.getFlowOutputNames();
    // Zero outputs and two or more outputs are both rejected, since the resume path would be
    // ambiguous or missing.
    if (outputValues.size() != 1) {
      throw new IllegalStateException(
          "Can not work on task '" + taskIvp+ "' as there is not a single output in '"
              + element.getId() + "'");
    }
    return outputValues.get(0);
  }

}
