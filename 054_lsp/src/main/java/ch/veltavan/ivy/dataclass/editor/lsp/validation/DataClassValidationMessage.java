/*
 * Wraps a platform validation message so the common LSP validation code can read it, exposing the
 * wrapped message and its "path" attribute.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.validation;

import ch.veltavan.ivy.lsp.common.validation.ValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

public class DataClassValidationMessage implements ValidationMessage
{
  private final IvyValidationMessage message;

  public DataClassValidationMessage(IvyValidationMessage message)
  {
    this.message = message;
  }

  public IvyValidationMessage ivyValidationMessage()
  {
    return message;
  }

  /**
   * Returns the path attribute as text, or null when the message has no such attribute.
   */
  public String path()
  {
    Object path = message.getAttribute("path");
    if (path != null)
    {
      return path.toString();
    }
    return null;
  }
}
