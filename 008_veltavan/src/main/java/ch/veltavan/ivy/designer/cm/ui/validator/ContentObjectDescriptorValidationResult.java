/*
 * Immutable message and severity pair produced by the content object name validator.
 */
package ch.veltavan.ivy.designer.cm.ui.validator;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Result of a validation of a content object name
 */
public class ContentObjectDescriptorValidationResult
{
  /**
   * Shared result for a blank name: a warning, not an error.
   */
  public static final ContentObjectDescriptorValidationResult EMPTY = new ContentObjectDescriptorValidationResult(
      ContentObjectNameValidator.MESSAGE_CO_NAME_WARNING_EMPTY,
      IMessageProvider.WARNING);

  private final String message;
  /**
   * Severity as an IMessageProvider constant such as NONE, WARNING or ERROR.
   */
  private final int type;

  public ContentObjectDescriptorValidationResult(String message, int type)
  {
    this.message = message;
    this.type = type;
  }

  public String message()
  {
    return message;
  }

  public int type()
  {
    return type;
  }
}
