/*
 * Validates a callable sub start by running three checks in turn, each adding messages to the
 * shared validation context: the input parameters, then the result, then that the element sits in
 * a process of kind CALLABLE_SUB.
 */
package ch.veltavan.ivy.process.config.event.callsub;

import ch.veltavan.ivy.process.config.event.start.InputParamValidator;
import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class CallSubStartValidator implements ElementValidator {

    private final CallSubStartConfigurator configurator;

    public static final String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A Sub Process Start should only be used inside a Sub Process.";

    public CallSubStartValidator(CallSubStartConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void validate(ProcessValidationContext ctx) {
        new InputParamValidator(configurator.toInputParamConfigurator(), ctx).validate();
        new ResultValidator(configurator.toResultConfigurator(), ctx).validate();
        // Placement in any process kind other than CALLABLE_SUB is reported with the message
        // constant above.
        new AllowedInProcessValidator(configurator, ctx)
            .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.CALLABLE_SUB)
            .validate();
    }

}
