/*
 * Converts a mail message between the model, which holds a macro-expression body and a content
 * type, and a schema of the body's raw macro string plus the content type's type value.
 */
package ch.veltavan.ivy.process.schema.adapter.mail;

import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.mail.MessageSchema;

public class MessageAdapter implements SchemaValueAdapter<Message, MessageSchema> {

  @Override
  public MessageSchema toSchema(Message value) {
    return new MessageSchema(value.body().getRawMacro(), value.contentType().type());
  }

  @Override
  public Message toValue(MessageSchema schema) {
    // The body string goes through MacroExpression.macro, and the type value is wrapped in a new
    // MailContentType.
    return new Message(MacroExpression.macro(schema.body()), new MailContentType(schema.contentType()));
  }
}
