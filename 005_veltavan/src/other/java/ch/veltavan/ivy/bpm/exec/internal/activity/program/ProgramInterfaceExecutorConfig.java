/*
 * Holds the fixed settings of one program element, as built by the factory: the bean class,
 * timeout, user configuration, error handling and element info. The settings are exposed through
 * plain getters. Instances are scoped per process element; the executor reads one through its
 * injector and the bean holder gets one by injection.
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
   * This constructor always throws, so any attempt to create the config without its values fails
   * at once instead of leaving the final fields empty.
   */
  public ProgramInterfaceExecutorConfig() {
    throw new IllegalStateException("Should not be called");
  }

  /**
   * Values are stored as given, without null checks; executor and instantiator call isEmpty on the
   * class, so a null class would fail there.
   */
  public ProgramInterfaceExecutorConfig(JavaClass javaClass, TimeoutConfig timeout,
          UserConfig userConfig, ErrorConfig error, ElementInfoConfig element) {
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
