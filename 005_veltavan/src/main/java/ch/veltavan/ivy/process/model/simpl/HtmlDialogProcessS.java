package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.HtmlDialogProcess;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

/**
 * The logic process of an html dialog read from its schema; it adds nothing to a plain process.
 */
public class HtmlDialogProcessS extends ProcessS implements HtmlDialogProcess {

  public HtmlDialogProcessS(ProcessSchema schema) {
    super(schema);
  }
}
