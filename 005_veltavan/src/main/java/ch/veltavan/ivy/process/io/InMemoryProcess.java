/*
 * Builds a process model from a schema holding an id and kind, both set through chainable calls
 * before create().
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.simpl.ProcessRootFactoryS;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.util.GuidUtil;

public class InMemoryProcess {

  /**
   * Generated once per instance and kept unless guid() replaces it.
   */
  private String id = GuidUtil.generateID();
  private ProcessKind kind = ProcessKind.NORMAL;

  public InMemoryProcess guid(String guid) {
    id = guid;
    return this;
  }

  public InMemoryProcess kind(ProcessKind procKind) {
    this.kind = procKind;
    return this;
  }

  /**
   * Repeated calls reuse the same id.
   */
  public ch.veltavan.ivy.process.model.Process create() {
    return ProcessRootFactoryS.rootProcess(new ProcessSchema(id, kind));
  }
}
