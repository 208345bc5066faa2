/*
 * Describes a span with a caller-given name, always of INTERNAL kind and with a Void result.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.SpanInstance;

public class NamedInternalSpanInstance implements SpanInstance<Void> {

  private final String name;

  public NamedInternalSpanInstance(String name) {
    this.name = name;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Kind kind() {
    return Kind.INTERNAL;
  }

}
