/*
 * Adapts an Ivy validation message to the language server's validation message, exposing the
 * wrapped message and deriving the path from its json attribute.
 */
package ch.veltavan.ivy.dialog.form.lsp.validate.impl;

import ch.veltavan.ivy.lsp.common.validation.ValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

public class FormValidationMessage implements ValidationMessage
{
  private final IvyValidationMessage message;

  public FormValidationMessage(IvyValidationMessage message)
  {
    this.message = message;
  }

  public IvyValidationMessage ivyValidationMessage()
  {
    return message;
  }

  @Override
  public String path()
  {
    Object path = message.getAttribute("json");
    // A message without a json attribute has no path, so null is returned.
    if (path == null)
    {
      return null;
    }
    return path.toString();
  }
}
