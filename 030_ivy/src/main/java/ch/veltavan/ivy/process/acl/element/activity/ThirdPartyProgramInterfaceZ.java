/*
 * Exposes a third-party program interface element: an id taken from the ZObject's class, a timeout
 * with its exception handling, a program exception setting, and a user configuration. User
 * configuration is delegated to a JavaBeanBasedZ built on the same ZObject; the other settings are
 * aspects converted by TechnicalTimeoutConverter and ExceptionConfigConverter. Each exception read
 * passes a fixed ErrorCode to its converter.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.TechnicalTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ThirdPartyProgramInterfaceZ extends ProcessElementZ implements ThirdPartyProgramInterface
{
  /**
   * A second wrapper over the same ZObject, used here only for user configuration reads and
   * writes.
   */
  private JavaBeanBasedZ javaBean;
  
  public ThirdPartyProgramInterfaceZ(ZObject legacyZo)
  {
    super(legacyZo);
    // Built from the same legacyZo that is passed to super, so both wrappers act on one object.
    this.javaBean = new JavaBeanBasedZ(legacyZo);
  }

  @Override
  public String getThirdPartyId()
  {
    // The id is not an aspect but the class id of the ZObject's ZClass, and this class offers no
    // setter for it.
    return getLegacyAPI().getZClass().getClassId();
  }

  @Override
  public TechnicalTimeout getTimeout()
  {
    // Reads the timeout from two aspects, TIMEOUT (the seconds expression) and
    // TIMEOUT_EXCEPTION_HANDLER, and passes IVY_ERROR_PROGRAM_TIMEOUT with them.
    return TechnicalTimeoutConverter.fromAspect(
            findAspect(Aspects.TIMEOUT),
            findAspect(Aspects.TIMEOUT_EXCEPTION_HANDLER),
            ErrorCode.IVY_ERROR_PROGRAM_TIMEOUT);
  }

  @Override
  public void setTimeout(TechnicalTimeout timeout)
  {
    API.checkParameterNotNull(timeout, "timeout");
    // Stores the seconds as their raw expression text, not as an evaluated number.
    setAspect(Aspects.TIMEOUT, timeout.getSeconds().getRawExpression());
    IgnoreableExceptionConfig exception = timeout.getException();
    setAspect(Aspects.TIMEOUT_EXCEPTION_HANDLER,  ExceptionConfigConverter.toExceptionAspect(exception));
  }

  @Override
  public UserConfig getUserConfig()
  {
    return javaBean.getUserConfig();
  }

  @Override
  public void setUserConfig(UserConfig userConfig)
  {
    javaBean.setUserConfig(userConfig);
  }
  
  @Override
  public IgnoreableExceptionConfig getProgramException()
  {
    // Unlike the timeout, this read goes through a converter instance built from the
    // EXCEPTION_HANDLER aspect, with IVY_ERROR_PROGRAM_EXCEPTION passed in.
    return new ExceptionConfigConverter(findAspect(Aspects.EXCEPTION_HANDLER))
            .toIgnoreException(ErrorCode.IVY_ERROR_PROGRAM_EXCEPTION);
  }

  @Override
  public void setProgramException(IgnoreableExceptionConfig piException)
  {
    // Uses the same static toExceptionAspect as setTimeout, but writes to the EXCEPTION_HANDLER
    // key.
    setAspect(Aspects.EXCEPTION_HANDLER, ExceptionConfigConverter.toExceptionAspect(piException));
  }
}
