/*
 * Third-party program interface node, built on the Java user config node. It exposes the program
 * ID from the schema and stores its timeout and exception handling under config() keys.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.event.JavaUserConfigS;

public class ThirdPartyProgramInterfaceS extends JavaUserConfigS implements ThirdPartyProgramInterface
{

  public ThirdPartyProgramInterfaceS(NodeS.ProcessNode node)
  {
    super(node);
  }

  @Override
  public String getThirdPartyId()
  {
    // Comes straight from the schema's impl field rather than from config().
    return schema.impl;
  }

  @Override
  public TechnicalTimeout getTimeout()
  {
    // The cast fails with ClassCastException if the "timeout" entry holds some other type.
    return (TechnicalTimeout) config().read("timeout");
  }

  @Override
  public void setTimeout(TechnicalTimeout timeout)
  {
    config().write("timeout", timeout);
  }

  @Override
  public IgnoreableExceptionConfig getProgramException()
  {
    return (IgnoreableExceptionConfig) config().read("exceptionHandler");
  }

  @Override
  public void setProgramException(IgnoreableExceptionConfig piException)
  {
    config().write("exceptionHandler", piException);
  }

}
