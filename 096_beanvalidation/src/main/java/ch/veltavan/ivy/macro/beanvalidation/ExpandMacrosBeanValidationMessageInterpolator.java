/*
 * Interpolates bean validation messages in two steps: the default interpolator resolves the
 * template first, and then, only while a current request and response both exist, macros in that
 * result are expanded. The expander comes from the global injector. Outside a request the default
 * result is returned unchanged. A macro failure becomes an unchecked runtime exception that quotes
 * the message.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.beanvalidation.ValidationUtil;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Locale;

import javax.validation.MessageInterpolator;

public class ExpandMacrosBeanValidationMessageInterpolator implements MessageInterpolator
{
  private MessageInterpolator defaultMessageInterpolator;

  public ExpandMacrosBeanValidationMessageInterpolator()
  {
    defaultMessageInterpolator = ValidationUtil.getDefaultMessageInterpolator();
  }

  @Override
  public String interpolate(String messageTemplate, Context context)
  {
    // The default interpolation runs first, so macro expansion works on text whose placeholders
    // are already resolved.
    messageTemplate = defaultMessageInterpolator.interpolate(messageTemplate, context);
    if (isIvyContextAvailable())
    {
      messageTemplate = expandMacros(messageTemplate);
    }
    return messageTemplate;
  }

  @Override
  public String interpolate(String messageTemplate, Context context, Locale locale)
  {
    messageTemplate = defaultMessageInterpolator.interpolate(messageTemplate, context, locale);
    if (isIvyContextAvailable())
    {
      messageTemplate = expandMacros(messageTemplate);
    }
    return messageTemplate;
  }

  private boolean isIvyContextAvailable()
  {
    // Both must be non-null, because expansion passes the current request and response to the
    // expander.
    return(IRequest.current() != null && IResponse.current() != null);
  }

  private String expandMacros(String messageTemplate)
  {
    try
    {
      // The manager is looked up again on every expansion rather than held in a field.
      IMacroExpanderManager manager = DiCore.getGlobalInjector().getInstance(IMacroExpanderManager.class);
      return manager.getMacroExpanderInstance().expandMacros(messageTemplate, IRequest.current(), IResponse.current());
    }
    catch (MacroException ex)
    {
      // The checked exception is wrapped because the interpolate signatures cannot declare it.
      throw new IvyRuntimeException("Cannot expand macro in message '" + messageTemplate + "'", ex);
    }
  }
}
