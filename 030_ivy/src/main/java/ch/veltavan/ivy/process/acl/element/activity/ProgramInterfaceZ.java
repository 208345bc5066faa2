/*
 * Maps a program interface activity onto the wrapped element. The Java class and user
 * configuration are delegated to a JavaBeanBasedZ built over the same ZObject with its default
 * aspects. The timeout and the program exception are kept in aspects of this element, converted by
 * TechnicalTimeoutConverter and ExceptionConfigConverter.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.TechnicalTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ProgramInterfaceZ extends ProcessElementZ implements ProgramInterface
{
  /**
   * Created in the constructor from the same ZObject, so class and config calls go to the
   * OUTER_BEAN and BEAN_CONFIG aspects.
   */
  private JavaBeanBasedZ javaBean;
  
  public ProgramInterfaceZ(ZObject legacyZObject)
  {
    super(legacyZObject);
    javaBean = new JavaBeanBasedZ(legacyZObject);
  }

  @Override
  public JavaClass getJavaClass()
  {
    return javaBean.getJavaClass();
  }

  @Override
  public void setJavaClass(JavaClass javaClass)
  {
    javaBean.setJavaClass(javaClass);
  }

  @Override
  public TechnicalTimeout getTimeout()
  {
    // A timeout is built from two aspects, the seconds expression and its exception handler, with
    // IVY_ERROR_PROGRAM_TIMEOUT given to the converter.
    return TechnicalTimeoutConverter.fromAspect(
        findAspect(Aspects.TIMEOUT),
        findAspect(Aspects.TIMEOUT_EXCEPTION_HANDLER),
        ErrorCode.IVY_ERROR_PROGRAM_TIMEOUT);
  }

  @Override
  public void setTimeout(TechnicalTimeout timeout)
  {
    API.checkParameterNotNull(timeout, "timeout");
    // Writes the same two aspects that getTimeout reads: first the raw seconds expression, then
    // the handler converted from the timeout's exception.
    setAspect(Aspects.TIMEOUT, timeout.getSeconds().getRawExpression());
    IgnoreableExceptionConfig exception = timeout.getException();
    setAspect(Aspects.TIMEOUT_EXCEPTION_HANDLER, ExceptionConfigConverter.toExceptionAspect(exception));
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
    // Uses EXCEPTION_HANDLER, which is separate from the TIMEOUT_EXCEPTION_HANDLER aspect used by
    // the timeout.
    return new ExceptionConfigConverter(findAspect(Aspects.EXCEPTION_HANDLER)).toIgnoreException(ErrorCode.IVY_ERROR_PROGRAM_EXCEPTION);
  }
  
  @Override
  public void setProgramException(IgnoreableExceptionConfig piException)
  {
    setAspect(Aspects.EXCEPTION_HANDLER, ExceptionConfigConverter.toExceptionAspect(piException));
  }

}
