/*
 * Picks the root process implementation for a schema by testing its kind against three special
 * kinds in order.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

public class ProcessRootFactoryS {

  public static ch.veltavan.ivy.process.model.Process rootProcess(ProcessSchema schema) {
    if (schema.getKind() == ProcessKind.WEB_SERVICE) {
      return new WebServiceProcessS(schema);
    }
    if (schema.getKind() == ProcessKind.CALLABLE_SUB) {
      return new CallableSubProcessS(schema);
    }
    if (schema.getKind() == ProcessKind.HTML_DIALOG) {
      return new HtmlDialogProcessS(schema);
    }
    // Any other kind gets this generic implementation.
    return new ProcessS(schema);
  }  
}
