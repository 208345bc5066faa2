/*
 * Validates a dialog method start in order: its input parameters, including the missing method
 * name warning, then its result mapping, then its placement inside an HTML_DIALOG process, each
 * step adding messages to the context.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class HtmlDialogMethodStartValidator implements ElementValidator {

  private final HtmlDialogMethodStartConfigurator configurator;

  public HtmlDialogMethodStartValidator(HtmlDialogMethodStartConfigurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx) {
    new HDMethodStartInputParamValidator(configurator.toInputParamConfigurator(), ctx).validate();
    new ResultValidator(configurator.toResultConfigurator(), ctx).validate();
    new HtmlDialogElementValidator(configurator, ctx).validate();
  }
}
