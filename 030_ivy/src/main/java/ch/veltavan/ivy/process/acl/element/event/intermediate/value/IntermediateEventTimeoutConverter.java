/*
 * Converts an intermediate event's timeout settings between an IntermediateEventTimeout value and
 * a properties-formatted aspect string. Each static entry point builds a private converter around
 * one Properties object. createFromAspect parses the string and reads the script, the exception
 * target and the action from it. toAspect fills an empty Properties through the setters and
 * serialises it. The setters skip default values (empty script, missing target, NOTHING action),
 * so those keys are left out and the getters' defaults bring them back on the next read.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate.value;

import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.util.PropertiesUtil;

import java.util.Properties;

public class IntermediateEventTimeoutConverter
{
  private final Properties properties; 

  public static IntermediateEventTimeout createFromAspect(String timoutConfigAspect)
  {
    IntermediateEventTimeoutConverter converter = new IntermediateEventTimeoutConverter(timoutConfigAspect);
    return new IntermediateEventTimeout(converter.getTime(), converter.getExceptionPid(), converter.getAction());
  }

  public static String toAspect(IntermediateEventTimeout timeoutConfig)
  {
    if (timeoutConfig == null)
    {
      // A null configuration yields an empty aspect rather than a serialised empty Properties.
      return "";
    }
    IntermediateEventTimeoutConverter converter = new IntermediateEventTimeoutConverter();
    converter.setTime(timeoutConfig.getTime());
    converter.setExceptionPid(timeoutConfig.getException());
    converter.setAction(timeoutConfig.getAction());
    return converter.toAspect();
  }

  private IntermediateEventTimeoutConverter()
  {
    properties = new Properties();
  }

  private IntermediateEventTimeoutConverter(String properties)
  {
    this.properties = PropertiesUtil.createProperties(properties);
  }

  private String toAspect()
  {
    return PropertiesUtil.toString(properties);
  }

  /*
   * DURATION
   */
  private IvyScriptExpression getTime()
  {
    // An absent key reads as an empty script, which matches setTime leaving the key out for an
    // empty expression.
    String time = properties.getProperty(Key.TIMEOUT_SCRIPT, "");
    return new IvyScriptExpression(time);
  }

  private void setTime(IvyScriptExpression time)
  {
    if (!time.isEmpty())
    {
      properties.setProperty(Key.TIMEOUT_SCRIPT, time.getRawExpression());
    }
  }

  /*
   * EXCEPTION_PID
   */
  private ExceptionConfig getExceptionPid()
  {
    // Without the key rawStart is null; the intermediate-event expiry error code is passed along
    // for building the exception configuration.
    String rawStart = properties.getProperty(Key.EXCEPTION_PID);
    return new ExceptionConfigConverter(rawStart).toException(ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT);
  }

  private void setExceptionPid(ExceptionConfig config)
  {
    PID target = config.getTarget();
    if (target != null)
    {
      // Only the target PID is stored, under the key string EXCEPTION_PROCESS_START.
      properties.setProperty(Key.EXCEPTION_PID, target.getRawPid());
    }
  }
  
  /*
   * ACTION
   */
  private IntermediateEventTimeoutAction getAction()
  {
    // Defaults to NOTHING; Enum.valueOf throws IllegalArgumentException if the stored name matches
    // no constant, for example a lowercase value.
    String action = properties.getProperty(Key.ACTION, IntermediateEventTimeoutAction.NOTHING.name());
    return IntermediateEventTimeoutAction.valueOf(action);
  }

  private void setAction(IntermediateEventTimeoutAction action)
  {
    if (action != IntermediateEventTimeoutAction.NOTHING)
    {
      properties.setProperty(Key.ACTION, action.name());
    }
  }

  /**
   * Interface constants are implicitly public static final; these strings are the property names
   * that appear in the stored aspect.
   */
  private interface Key
  {
    String TIMEOUT_SCRIPT = "TIMEOUT_SCRIPT";
    String EXCEPTION_PID = "EXCEPTION_PROCESS_START";
    String ACTION = "ACTION_AFTER_TIMEOUT";
  }
}
