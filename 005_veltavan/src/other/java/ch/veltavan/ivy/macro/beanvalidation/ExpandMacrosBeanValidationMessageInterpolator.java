/*
 * Message interpolator that first runs the standard interpolator. Then, when both a current
 * request and a current response exist, it expands macros in the result through the global macro
 * expander manager. A macro failure is rethrown as IvyRuntimeException.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.validation.MessageInterpolator;

import java.util.Locale;

/**
 * Expands macros in bean validation messages.
 */
public class ExpandMacrosBeanValidationMessageInterpolator implements MessageInterpolator {

  private final MessageInterpolator defaultMessageInterpolator;
  /**
   * Resolved from the global injector on first use, then reused.
   */
  private IMacroExpanderManager macroExpanderManager;

  public ExpandMacrosBeanValidationMessageInterpolator(MessageInterpolator standard) {
    this.defaultMessageInterpolator = standard;
  }

  private IMacroExpanderManager expander() {
    if (macroExpanderManager == null) {
      macroExpanderManager = IMacroExpanderManager.instance();
    }
    return macroExpanderManager;
  }

  @Override
  public String interpolate(String messageTemplate, Context context) {
    // The standard placeholders are resolved first, and macro expansion then runs on the result.
    messageTemplate = defaultMessageInterpolator.interpolate(messageTemplate, context);
    if (isIvyContextAvailable()) {
      messageTemplate = expandMacros(messageTemplate);
    }
    return messageTemplate;
  }

  @Override
  public String interpolate(String messageTemplate, Context context, Locale locale) {
    messageTemplate = defaultMessageInterpolator.interpolate(messageTemplate, context, locale);
    if (isIvyContextAvailable()) {
      messageTemplate = expandMacros(messageTemplate);
    }
    return messageTemplate;
 }

  private boolean isIvyContextAvailable() {
    // Both are required because the expander receives the current request and response as
    // arguments.
    if ((IRequest.current() != null) && (IResponse.current() != null)) {
      return true;
    }
    return false;
  }

  private String expandMacros(String messageTemplate) {
    try {
      return expander().getMacroExpanderInstance().expandMacros(messageTemplate, IRequest.current(), IResponse.current());
    } catch (MacroException ex) {
      // The message text is included so the failing template can be identified.
      throw new IvyRuntimeException("Cannot expand macro in message '" + messageTemplate + "'", ex);
    }
  }
}
