/*
 * Checks an ignorable-exception configuration and writes any failure as a message into the
 * validation result passed to the constructor. Callers first set options with the chained
 * with-methods: whether ignoring is permitted, which process element is used to resolve referenced
 * error start events, and the field name placed in messages. Then validate runs three checks in a
 * fixed order and stops at the first failure, so each call adds at most one error.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public class IgnoreableExceptionConfigValidator
{

  /**
   * Off by default, so any configuration marked as ignored fails until withIgnoreError is called.
   */
  private boolean ignoreAllowed = false;
  /**
   * When null, every configuration that references an error start event is rejected.
   */
  private BaseElement processElementForLegacy;
  private IvyValidationResult result;
  private String uiFieldName = "Error";

  /**
   * Validate a value
   * 
   * @param result receives the validation errors
   */
  public IgnoreableExceptionConfigValidator(IvyValidationResult result)
  {
    this.result = result;
  }

  /**
   * Allow to ignore errors (not allowed by default)
   */
  public IgnoreableExceptionConfigValidator withIgnoreError()
  {
    ignoreAllowed = true;
    return this;
  }

  /**
   * Validate against elements
   * 
   * @param element use legacyElementApi
   */
  public IgnoreableExceptionConfigValidator withLegacyErrors(BaseElement element)
  {
    this.processElementForLegacy = element;
    return this;
  }

  /**
   * Use specific name
   * 
   * @param uiFieldName else "Error"
   */
  public IgnoreableExceptionConfigValidator withUiFieldName(String uiFieldName)
  {
    this.uiFieldName = uiFieldName;
    return this;
  }

  /**
   * @return true if valid
   */
  public boolean validate(IgnoreableExceptionConfig value)
  {
    // The error code is checked first; if it is invalid, the ignore and start-event checks are not
    // run and only its message is reported.
    if (!validateErrorCode(value))
    {
      return false;
    }
    if (!validateIgnored(value))
    {
      return false;
    }
    if (!validateLegacyErrorStartEvent(value))
    {
      return false;
    }
    return true;
  }

  private boolean validateLegacyErrorStartEvent(IgnoreableExceptionConfig value)
  {
    if (!value.hasExceptionStart())
    {
      return true;
    }
    // Without an element to search from, there is no process to look the target up in, so the
    // reference itself is reported as not allowed.
    if (processElementForLegacy == null)
    {
      result.addValidationError("Invalid {0} code: Referencing error start event {1} not allowed",
              uiFieldName, value.getTarget());
      return false;
    }
    // Searches the whole root process of the element, nested levels included, for an element whose
    // pid equals the configured target.
    BaseElement errorStartEvent = processElementForLegacy.getRootProcess().search().pid(value.getTarget())
            .findOneDeep();
    if (errorStartEvent == null)
    {
      result.addValidationError("Invalid {0} code: Referenced error start event {1} not found", uiFieldName,
              value.getTarget());
      return false;
    }
    return true;
  }

  private boolean validateIgnored(IgnoreableExceptionConfig value)
  {
    if (!value.isIgnored())
    {
      return true;
    }
    if (!ignoreAllowed)
    {
      result.addValidationError("Invalid {0} code: Ignore exception not allowed", uiFieldName);
      return false;
    }
    return true;
  }

  private boolean validateErrorCode(IgnoreableExceptionConfig value)
  {
    if (!value.getErrorCode().isValid())
    {
      // Placeholder {0} takes the field name (default "Error") and {1} takes the error code's own
      // validation message.
      result.addValidationError("Invalid {0} code: {1}", uiFieldName, value.getErrorCode().getValidationMessage());
      return false;
    }
    return true;
  }

}
