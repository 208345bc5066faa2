/*
 * Validates an HtmlDialogStart element by running three checks against one shared validation
 * context: its input parameters, its result mapping, then the general html-dialog element checks.
 * Each check receives its own view derived from the same configurator.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class HtmlDialogStartValidator implements ElementValidator
{
  private final HtmlDialogStartConfigurator configurator;

  public HtmlDialogStartValidator(HtmlDialogStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // The three checks run in this order, and each one reports through the same ctx.
    new HDStartInputParamValidator(configurator.toInputParamConfigurator(), ctx).validate();
    new ResultValidator(configurator.toResultConfigurator(), ctx).validate();
    new HtmlDialogElementValidator(configurator, ctx).validate();
  }
}
