/*
 * Task switch event node that exposes four config values: the task config under "task", the case
 * config under "case", the page template under "page" and the output mapping under "output". Each
 * getter and setter pair maps straight onto the node config inherited from NodeS, with no checks
 * or conversion.
 */
package ch.veltavan.ivy.process.model.simpl.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class TaskSwitchEventS extends NodeS implements TaskSwitchEvent
{

  public TaskSwitchEventS(ProcessNode node)
  {
    super(node);
  }

  /**
   * The "task" key matches the one WaitCommonS uses for its task config.
   */
  @Override
  public TaskConfig getTaskConfig()
  {
    return config().read("task");
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig)
  {
    config().write("task", taskConfig);
  }

  @Override
  public CaseConfig getCaseConfig()
  {
    return config().read("case");
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    config().write("case", newConfig);
  }

  /**
   * The "page" key is shared with TaskEndPageS, so both store the template path under the same
   * name.
   */
  @Override
  public void setPageTemplatePath(TemplateUrl pageTemplatePath)
  {
    config().write("page", pageTemplatePath);
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return config().read("page");
  }

  @Override
  public MappingCode getOutput()
  {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output)
  {
    config().write("output", output);
  }

}
