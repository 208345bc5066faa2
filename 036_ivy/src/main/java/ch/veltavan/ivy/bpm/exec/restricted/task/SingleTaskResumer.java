/*
 * Builds the ResumeData needed to continue a task at its element. The data is the task's stored
 * process variable named by IvyScriptProcessVariables.IN, cast to CompositeObject, plus the stored
 * call stack and the element's only flow output.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

/**
 * Resumes the current task at the single output of its process element
 */
@SuppressWarnings("restriction")
public class SingleTaskResumer
{
  @Inject
  private IProcessElement element;
  @Inject
  private ITask task;

  public ResumeData resumeTask(String taskIvp)
  {
    IProcessData currentTaskData = this.task.getInternalProcessData();
    CompositeObject data = (CompositeObject) currentTaskData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    return new ResumeData(data, currentTaskData.getCallStack(), getFirstOutput(taskIvp));
  }
  
  private OutputName getFirstOutput(String taskIvp)
  {
    List<OutputName> outputNames = this.element.getFlowOutputNames();
    // Exactly one output is required. Zero or several outputs throw IllegalStateException, naming
    // the task ivp and the element id.
    if (outputNames.size() != 1)
    {
      throw new IllegalStateException("Can not work on task '" + taskIvp + "' as there is not a single output in '" + this.element.getId() + "'"); 
    }
    return outputNames.get(0);
  }
}
