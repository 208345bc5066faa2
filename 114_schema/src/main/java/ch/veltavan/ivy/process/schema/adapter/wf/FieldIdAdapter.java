/*
 * Writes element ids as text relative to a parent id, and reads them back by joining the parent id
 * and the relative text with a hyphen.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class FieldIdAdapter implements SchemaValueAdapter<PID, String> {

  private final PID parent;
  
  /**
   * Uses the root process guid of the given element as parent, so ids are written relative to the
   * top-level process.
   */
  public static FieldIdAdapter relative(NodeElement relative) {
    var root = PID.of(relative.getRootProcess().getPid().getProcessGuid());
    return new FieldIdAdapter(root);
  }

  public FieldIdAdapter(PID parent) {
    this.parent = parent;
  }

  @Override
  public String toSchema(PID value) {
    if (value == null) {
      return null;
    }
    // Null when the id cannot be expressed relative to the parent.
    return value.relativeTo(parent).orElse(null);
  }

  @Override
  public PID toValue(String relative) {
    // Blank text means no id; a null string would throw here instead.
    if (relative.isBlank()) {
      return null;
    }
    // For example, parent "P" with relative "f3" gives "P-f3".
    return PID.of(parent.getRawPid()+"-"+relative);
  }

}
