/*
 * Describes a span's parent by id and by remote and valid flags; TraceImpl treats a span with a
 * remote or invalid parent as the trace root.
 */
package ch.veltavan.ivy.trace.internal;

public class ParentSpan {
  private final String id;
  private final boolean isRemote;
  private final boolean isValid;

  public ParentSpan(String id, boolean isRemote, boolean isValid) {
    this.id = id;
    this.isRemote = isRemote;
    this.isValid = isValid;
  }

  String id() {
    return id;
  }

  public boolean isRemote() {
    return isRemote;
  }

  public boolean isValid() {
    return isValid;
  }
}
