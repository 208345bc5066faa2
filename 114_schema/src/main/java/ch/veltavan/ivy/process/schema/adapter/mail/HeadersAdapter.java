/*
 * Maps the six mail header fields (subject, from, to, reply-to, cc and bcc) between the model's
 * Headers, whose fields are macro expressions, and a schema with one raw macro string per field.
 */
package ch.veltavan.ivy.process.schema.adapter.mail;

import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.mail.HeadersSchema;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeadersAdapter implements SchemaValueAdapter<Headers, HeadersSchema> {

  @Override
  public HeadersSchema toSchema(Headers value) {
    // Every getter must return a non-null expression, because getRawMacro is called on each one
    // without a check.
    var schema = new HeadersSchema();
    schema.subject = value.getSubject().getRawMacro();
    schema.from = value.getFrom().getRawMacro();
    schema.to = value.getTo().getRawMacro();
    schema.replyTo = value.getReplyTo().getRawMacro();
    schema.cc = value.getCC().getRawMacro();
    schema.bcc = value.getBCC().getRawMacro();
    return schema;
  }

  @Override
  public Headers toValue(HeadersSchema schema) {
    // The LinkedHashMap keeps insertion order, with subject first and bcc last, and all six keys
    // are always put even when a schema string is null.
    Map<Headers.HeaderFields, MacroExpression> headers = new LinkedHashMap<>();
    headers.put(Headers.HeaderFields.SUBJECT, MacroExpression.macro(schema.subject));
    headers.put(Headers.HeaderFields.FROM, MacroExpression.macro(schema.from));
    headers.put(Headers.HeaderFields.TO, MacroExpression.macro(schema.to));
    headers.put(Headers.HeaderFields.REPLY_TO, MacroExpression.macro(schema.replyTo));
    headers.put(Headers.HeaderFields.CC, MacroExpression.macro(schema.cc));
    headers.put(Headers.HeaderFields.BCC, MacroExpression.macro(schema.bcc));
    return new Headers(headers);
  }
}
