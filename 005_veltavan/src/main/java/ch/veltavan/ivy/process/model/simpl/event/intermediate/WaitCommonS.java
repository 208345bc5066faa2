/*
 * Shared base for wait-style intermediate events. It adds an event id expression, a timeout, a
 * task config and an output mapping on top of the user config from JavaUserConfigS. Each value is
 * read and written through the node config under its own key: "eventId", "timeout", "task" and
 * "output". Subclasses add the remaining settings, as WaitEventS does with the Java class.
 */
package ch.veltavan.ivy.process.model.simpl.event.intermediate;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitCommon;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.simpl.event.JavaUserConfigS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public abstract class WaitCommonS extends JavaUserConfigS implements WaitCommon, ScriptableOutput
{
  public WaitCommonS(ProcessNode node)
  {
    super(node);
  }

  /**
   * The event id is held as an IvyScriptExpression rather than a plain string.
   */
  @Override
  public IvyScriptExpression getEventId()
  {
    return config().read("eventId");
  }

  @Override
  public void setEventId(IvyScriptExpression eventId)
  {
    config().write("eventId", eventId);
  }

  /**
   * The timeout is read and written as a single IntermediateEventTimeout value under one key.
   */
  @Override
  public IntermediateEventTimeout getTimeout()
  {
    return config().read("timeout");
  }

  @Override
  public void setTimeout(IntermediateEventTimeout timeout)
  {
    config().write("timeout", timeout);
  }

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
