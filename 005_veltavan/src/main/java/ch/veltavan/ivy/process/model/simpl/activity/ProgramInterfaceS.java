/*
 * Adds a timeout and an exception handler to the Java-based behaviour inherited from JavaBasedS,
 * each read from and written to the node's config() under one string key.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.event.JavaBasedS;

public class ProgramInterfaceS extends JavaBasedS implements ProgramInterface
{
  public ProgramInterfaceS(NodeS.ProcessNode node) {
    super(node);
  }

  @Override
  public TechnicalTimeout getTimeout() {
    return config().read("timeout");
  }

  @Override
  public void setTimeout(TechnicalTimeout timeout) {
    config().write("timeout", timeout);
  }

  /**
   * The program exception is stored under the shared key "exceptionHandler", so renaming the
   * method must not change that string.
   */
  @Override
  public IgnoreableExceptionConfig getProgramException() {
    return config().read("exceptionHandler");
  }

  @Override
  public void setProgramException(IgnoreableExceptionConfig piException) {
    config().write("exceptionHandler", piException);
  }

}
