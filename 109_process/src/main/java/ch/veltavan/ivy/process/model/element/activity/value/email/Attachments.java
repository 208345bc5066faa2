/*
 * Immutable list of script expressions holding a mail's attachments. The constructors copy the
 * given list into an unmodifiable list. createInternal lets the ListValueObject base build a new
 * Attachments from a list of items, and getRawValue hands out that unmodifiable list.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.ivy.model.ListValueObject;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Attachments extends ListValueObject<Attachments, IvyScriptExpression> {

  public Attachments() {
    this(new ArrayList<>());
  }

  public Attachments(List<IvyScriptExpression> rawAttachments) {
    super(Collections.unmodifiableList(new ArrayList<>(rawAttachments)));
  }

  public List<IvyScriptExpression> getRawValue() {
    return getValue();
  }

  @Override
  protected Attachments createInternal(List<IvyScriptExpression> items) {
    return new Attachments(items);
  }
}
