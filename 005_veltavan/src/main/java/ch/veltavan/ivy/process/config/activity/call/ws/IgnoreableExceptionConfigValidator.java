/*
 * Validates an element's ignorable-exception setting and reports errors under the exceptionHandler
 * key. The error code is checked first; only a valid code leads to the legacy check that a
 * referenced error start event exists somewhere in the element's root process. validate returns
 * false at the first failure, so at most one message is added per call.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class IgnoreableExceptionConfigValidator {

    private final BaseElement processElementForLegacy;
    private final ProcessValidationContext ctx;

    public IgnoreableExceptionConfigValidator(BaseElement element, ProcessValidationContext ctx) {
        this.ctx = ctx;
        this.processElementForLegacy = element;
    }

    public boolean validate(IgnoreableExceptionConfig value) {
        if (!validateErrorCode(value)) {
            return false;
        }
        if (!validateLegacyErrorStartEvent(value)) {
            return false;
        }
        return true;
    }
    
    @SuppressWarnings("deprecation")
    private boolean validateLegacyErrorStartEvent(IgnoreableExceptionConfig value) {
      if (!value.hasExceptionStart()) {
        return true;
      }

      BaseElement errorStartEvent = processElementForLegacy.getRootProcess().search().pid(value.getTarget())
              .findOneDeep();
      if (errorStartEvent == null) {
        ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error("exceptionHandler")
                .text("Invalid error code: Referenced error start event " + value.getTarget() + " not found");
        ctx.result().add(msg);
        return false;
      }
      return true;
    }

    /**
     * The reported text ends with the error code's own validation message.
     */
    private boolean validateErrorCode(IgnoreableExceptionConfig value) {
        if (!value.getErrorCode().isValid()) {
            ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error("exceptionHandler")
                    .text("Invalid error code: " + value.getErrorCode().getValidationMessage());
            ctx.result().add(msg);
            return false;
        }
        return true;
    }
    
}
