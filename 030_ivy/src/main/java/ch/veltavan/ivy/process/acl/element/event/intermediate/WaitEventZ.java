/*
 * Exposes a ZObject as a WaitEvent on top of JavaBeanBasedZ, turning the event id, timeout, task
 * config and output mapping into string aspects and back. Each getter reads through findAspect and
 * a converter, and each setter converts and writes through setAspect. Nothing is cached, so a get
 * after a set sees the new aspect. It has no third-party id and does not override setJavaClass.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.event.intermediate.value.IntermediateEventTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.util.StringUtil;

public class WaitEventZ extends JavaBeanBasedZ implements WaitEvent
{
  /**
   * Fixed identifier for every task config read, whatever the TASK_DATA aspect contains.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("ivp");

  public WaitEventZ(ZObject legacyZObject)
  {
    // Gives JavaBeanBasedZ the aspect keys for the bean class and the bean configuration.
    super(legacyZObject, Aspects.EVENT_BEAN_CLASS, Aspects.EVENT_BEAN_CONFIG);
  }

  @Override
  public IvyScriptExpression getEventId()
  {
    String eventId = StringUtil.optionalLiteral2String(findAspect(Aspects.EVENT_BEAN_EVENT_ID_CONFIG));
    return new IvyScriptExpression(eventId);
  }

  @Override
  public void setEventId(IvyScriptExpression expression)
  {
    // Null becomes "" before string2Literal, so clearing the id and setting an empty one store the
    // same literal, which getEventId turns back with optionalLiteral2String.
    String literal = StringUtil.string2Literal(expression == null ? "" : expression.getRawExpression());
    setAspect(Aspects.EVENT_BEAN_EVENT_ID_CONFIG, literal);
  }

  @Override
  public IntermediateEventTimeout getTimeout()
  {
    return IntermediateEventTimeoutConverter.createFromAspect(findAspect(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG));
  }

  @Override
  public void setTimeout(IntermediateEventTimeout timeout)
  {
    setAspect(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG, IntermediateEventTimeoutConverter.toAspect(timeout));
  }

  @Override
  public TaskConfig getTaskConfig()
  {
    String rawTaskProperties = findAspect(Aspects.TASK_DATA);
    return new TaskConverter().createForSingleTask(rawTaskProperties, TASK_IDENTIFIER);
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig)
  {
    setAspect(Aspects.TASK_DATA, TaskConfigConverter.toAspect(taskConfig));
  }

  @Override
  public final MappingCode getOutput()
  {
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public final void setOutput(MappingCode output)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(output.getMappings()));
    setAspect(Aspects.ACTION_CODE, output.getCode());
  }
}
