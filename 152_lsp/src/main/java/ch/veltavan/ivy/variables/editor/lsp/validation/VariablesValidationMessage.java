/*
 * Wraps a message from the variables validator and converts it to a client result, taking its path
 * and property from the message's attributes.
 */
package ch.veltavan.ivy.variables.editor.lsp.validation;

import ch.veltavan.ivy.lsp.common.validation.ValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

public class VariablesValidationMessage implements ValidationMessage {

  private final IvyValidationMessage message;

  public VariablesValidationMessage(IvyValidationMessage message) {
    this.message = message;
  }

  public IvyValidationMessage ivyValidationMessage() {
    return message;
  }

  /**
   * The path is the string form of the message's variable attribute, so the message must carry
   * that attribute.
   */
  public String path() {
    return message.getAttribute("variable").toString();
  }

  @Override
  public VariablesValidationResult toValidationResult() {
    String property = message.getAttribute("property").toString();
    // severity() and message() are inherited from ValidationMessage; the property attribute must
    // be present, like the variable attribute.
    return new VariablesValidationResult(path(), severity(), message(), property);
  }

}
