/*
 * Record pairing a mail body macro with its content type; both must be non-null. The one-argument
 * constructor defaults to plain text, and the body and contentType methods return changed copies.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.Objects;

public record Message(
    MacroExpression body,
    MailContentType contentType) {
  
  public static Message EMPTY = new Message(MacroExpression.EMPTY);
  
  public static Message html(MacroExpression body) {
    return new Message(body, MailContentType.HTML);
  }

  public Message(MacroExpression body) {
    this(body, MailContentType.DEFAULT);
  }

  public Message {
    API.checkParameterNotNull(body, "body");
    API.checkParameterNotNull(contentType, "contentType");
  }

  public Message body(MacroExpression expr) {
    return new Message(expr, contentType);
  }

  public Message contentType(MailContentType type) {
    return new Message(body, type);
  }

  /**
   * Uses record equality with EMPTY, so a message counts as empty only when its body equals
   * MacroExpression.EMPTY and its type is plain text. The same body marked as HTML is not empty.
   */
  public boolean isEmpty() {
    return Objects.equals(this, EMPTY);
  }
}
