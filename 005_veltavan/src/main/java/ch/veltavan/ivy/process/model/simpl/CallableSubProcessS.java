package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.CallableSubProcess;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

/**
 * A callable sub process read from its schema; it adds nothing to a plain process.
 */
public class CallableSubProcessS extends ProcessS implements CallableSubProcess {

  public CallableSubProcessS(ProcessSchema schema) {
    super(schema);
  }
}
