/*
 * Immutable holder for everything one call-and-wait element needs at run time: the call timeout,
 * the bean class and its user settings, the error handling for the call, the wait task setup and
 * the output mapping script. Both factories build it and hand it to the executor as element meta
 * info. CallBeanHolder reads the bean class and settings from it through injection.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

@ProcessElementScoped
public class CallAndWaitEventConfig
{
  private final TimeoutConfig timeout;
  private final JavaClass javaClass;
  private final UserConfig userConfig;
  private final ErrorConfig error;
  private final TaskConfig taskConfig;
  private final IvyScriptCode outputMappingScript;

  /**
   * Calling this constructor always throws IllegalStateException, so a usable instance comes only
   * from the six-argument constructor.
   */
  @SuppressWarnings("unused")
  public CallAndWaitEventConfig()
  {
    throw new IllegalStateException("Should not be called");
  }

  public CallAndWaitEventConfig(TimeoutConfig timeout, JavaClass javaClass, UserConfig userConfig, ErrorConfig error,
          TaskConfig taskConfig, IvyScriptCode outputMappingScript)
  {
    this.timeout = timeout;
    this.javaClass = javaClass;
    this.userConfig = userConfig;
    this.error = error;
    this.taskConfig = taskConfig;
    this.outputMappingScript = outputMappingScript;
  }

  public TimeoutConfig getTimeout()
  {
    return timeout;
  }

  public JavaClass getJavaClass()
  {
    return javaClass;
  }

  public UserConfig getUserConfig()
  {
    return userConfig;
  }

  public ErrorConfig getError()
  {
    return error;
  }

  public TaskConfig getTaskConfig()
  {
    return taskConfig;
  }

  public IvyScriptCode getOutputMappingScript()
  {
    return outputMappingScript;
  }
}
