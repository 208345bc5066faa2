/*
 * Immutable per-element settings for a program activity: the Java class to run, the timeout, the
 * user configuration, the error handling, and the element's name, description and tags. Factories
 * fill it through the five-argument constructor. ProgramInterfaceExecutor reads it through the
 * injector in start.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;

import java.util.List;

@ProcessElementScoped
public class ProgramInterfaceExecutorConfig {
  /**
   * May be empty; for an empty class the executor returns an empty background operation.
   */
  private final JavaClass javaClass;
  private final TimeoutConfig timeout;
  private final UserConfig userConfig;
  private final ErrorConfig error;
  private final ElementInfoConfig element;

  /**
   * The element information available in a program execution
   */
  public static record ElementInfoConfig (
          String name,
          String description,
          List<String> tags)
  {}

  /**
   * Always throws. Only the five-argument constructor yields an instance.
   */
  public ProgramInterfaceExecutorConfig() {
    throw new IllegalStateException("Should not be called");
  }
  
  /**
   * Stores each argument as given; none is checked for null.
   */
  public ProgramInterfaceExecutorConfig(JavaClass javaClass, TimeoutConfig timeout, UserConfig userConfig, ErrorConfig error,
          ElementInfoConfig element) {
    this.javaClass = javaClass;
    this.timeout = timeout;
    this.userConfig = userConfig;
    this.error = error;
    this.element = element;
  }

  public JavaClass getJavaClass() {
    return javaClass;
  }

  public TimeoutConfig getTimeout() {
    return timeout;
  }

  public UserConfig getUserConfig() {
    return userConfig;
  }

  public ErrorConfig getError() {
    return error;
  }

  public ElementInfoConfig getElement() {
    return element;
  }
}
