/*
 * Exposes a ZObject as a TaskSwitchEvent by turning each property into a string aspect and back.
 * Getters read with findAspect and pass the text through a converter, and setters convert the
 * model value and store it with setAspect. No state is kept in fields, so each getter rebuilds its
 * value from the current aspects and sees an earlier setter at once. The task identifier used for
 * the task config depends on the OUT_LINKS aspect.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.end.TemplateUrlConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;

import org.apache.commons.lang3.StringUtils;

public class TaskSwitchEventZ extends ProcessElementZ implements TaskSwitchEvent
{
  /**
   * Fallback identifier, used when the OUT_LINKS aspect holds no text.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = TaskIdentifier.TASK_A;

  public TaskSwitchEventZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public TaskConfig getTaskConfig()
  {
    return new TaskConverter().createForSingleTask(findAspect(Aspects.TASK_DATA), getTaskIdentifier());
  }

  /**
   * Blank means null, empty or whitespace only (StringUtils.isBlank), so an OUT_LINKS value of "
   * " gives TASK_A, while any other text goes to TaskConverter.extractTaskIdentifier.
   */
  private TaskIdentifier getTaskIdentifier()
  {
    String dynamicLegacyLink = findAspect(Aspects.OUT_LINKS);
    if (StringUtils.isBlank(dynamicLegacyLink))
    {
      return TASK_IDENTIFIER;
    }
    
    return TaskConverter.extractTaskIdentifier(dynamicLegacyLink);
  }

  @Override
  public void setTaskConfig(TaskConfig newTaskConfig)
  {
    setAspect(Aspects.TASK_DATA, TaskConfigConverter.toAspect(newTaskConfig));
  }

  @Override
  public CaseConfig getCaseConfig()
  {
    return CaseConfigConverter.toConfig(findAspect(Aspects.CASE_DATA));
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    setAspect(Aspects.CASE_DATA, CaseConfigConverter.toAspect(newConfig));
  }
  
  @Override
  public void setOutput(MappingCode actionScript)
  {
    // Mappings and code go to two separate aspects that getOutput joins again, so both are written
    // for a round trip, and a null argument fails here with a NullPointerException.
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.ACTION_CODE, actionScript.getCode());
  }
  
  @Override
  public MappingCode getOutput()
  {
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)), 
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public void setPageTemplatePath(TemplateUrl endPageTemplatePath)
  {
    setAspect(Aspects.TEMPLATE, TemplateUrlConverter.toTemplateAspect(endPageTemplatePath));
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return TemplateUrlConverter.createFromTemplateAspect(findAspect(Aspects.TEMPLATE));
  }
}
