/*
 * Holds an unmodifiable list of email attachment expressions that can be streamed or iterated.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public record Attachments(List<IvyScriptExpression> expressions) implements Iterable<IvyScriptExpression> {

  public Attachments(List<IvyScriptExpression> expressions) {
    // List.copyOf rejects a null list or null elements. Its result is unmodifiable, so removing
    // through the iterator throws.
    this.expressions = List.copyOf(expressions);
  }

  public Attachments() {
    this(List.of());
  }

  public Stream<IvyScriptExpression> stream() {
    return expressions.stream();
  }

  @Override
  public Iterator<IvyScriptExpression> iterator() {
    return expressions.iterator();
  }

}
