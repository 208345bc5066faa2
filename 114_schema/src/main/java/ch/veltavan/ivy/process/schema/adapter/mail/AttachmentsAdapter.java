/*
 * Converts mail attachments between the model's list of script expressions and a schema collection
 * of their raw expression strings, one string per expression in each direction.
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
    return value.stream().map(IvyScriptExpression::getRawExpression)
        .collect(Collectors.toCollection(AttachmentsSchema::new));
  }

  @Override
  public Attachments toValue(AttachmentsSchema schema) {
    // Each string is wrapped in a new expression, and the resulting LinkedList is handed to the
    // Attachments constructor.
    var entries = schema.stream()
        .map(IvyScriptExpression::new)
        .collect(Collectors.toCollection(LinkedList::new));
    return new Attachments(entries);
  }
}
