/*
 * Wraps an IvyValidationMessage so it can be passed around as a ValidationMessage; the message is
 * stored as given and returned unchanged by ivyValidationMessage.
 */
package ch.veltavan.ivy.inscription.lsp.validation;

import ch.veltavan.ivy.lsp.common.validation.ValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

public class InscriptionValidationMessage implements ValidationMessage
{
  private final IvyValidationMessage message;

  public InscriptionValidationMessage(IvyValidationMessage message)
  {
    this.message = message;
  }

  public IvyValidationMessage ivyValidationMessage()
  {
    return message;
  }

}
