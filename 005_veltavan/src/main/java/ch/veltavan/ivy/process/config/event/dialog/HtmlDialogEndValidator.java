/*
 * Validates a dialog end element only by checking that it is placed inside an HTML_DIALOG process,
 * using the shared dialog element validator.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class HtmlDialogEndValidator implements ElementValidator {

    private final HtmlDialogEndConfigurator configurator;

    public HtmlDialogEndValidator(HtmlDialogEndConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void validate(ProcessValidationContext ctx) {
        new HtmlDialogElementValidator(configurator, ctx).validate();
    }
}
