/*
 * Maps attachment expressions to a schema of their raw expression strings and back, keeping
 * element order in both directions.
 */
package ch.veltavan.ivy.process.schema.adapter.mail;

import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.mail.AttachmentsSchema;

import java.util.LinkedList;
import java.util.stream.Collectors;

public class AttachmentsAdapter implements SchemaValueAdapter<Attachments, AttachmentsSchema> {

  @Override
  public AttachmentsSchema toSchema(Attachments value) {
    return value.stream()
        .map(IvyScriptExpression::getRawExpression)
        .collect(Collectors.toCollection(AttachmentsSchema::new));
  }

  @Override
  public Attachments toValue(AttachmentsSchema schema) {
    // Each string is wrapped in a new expression and gathered into a LinkedList, a mutable list,
    // before Attachments is built from it.
    var entries = schema.stream()
      .map(IvyScriptExpression::new)
      .collect(Collectors.toCollection(LinkedList::new));
    return new Attachments(entries);
  }

}
