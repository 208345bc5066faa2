/*
 * Exposes a ZObject as a ThirdPartyWaitEvent on top of JavaBeanBasedZ, mapping the event id,
 * timeout, task config and output mapping to string aspects through converters. Getters read with
 * findAspect and setters write with setAspect, and no fields of their own hold these values, so
 * reads reflect the current aspects. The third-party id comes from the object's class and not from
 * an aspect, and setJavaClass changes nothing.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.event.intermediate.value.IntermediateEventTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.util.StringUtil;

public class ThirdPartyWaitEventZ extends JavaBeanBasedZ implements ThirdPartyWaitEvent
{
  /**
   * Passed to createForSingleTask on every read, so the task config here never takes its
   * identifier from an aspect.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("ivp");

  public ThirdPartyWaitEventZ(ZObject legacyZObject)
  {
    // Hands JavaBeanBasedZ the two aspect keys for the bean class and the bean configuration.
    super(legacyZObject, Aspects.EVENT_BEAN_CLASS, Aspects.EVENT_BEAN_CONFIG);
  }

  @Override
  public String getThirdPartyId()
  {
    return getLegacyAPI().getZClass().getClassId();
  }

  @Override
  public void setJavaClass(JavaClass javaClass)
  {
    // intentionally a no-op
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
    // A null expression is stored like an empty one, so both read back alike. The raw text is
    // wrapped by string2Literal before storage, and getEventId unwraps it with
    // optionalLiteral2String.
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
