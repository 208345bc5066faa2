/*
 * One validator per process element: it looks up a validator for the element through
 * ElementValidatorFactory and runs it on the shared context. It then reports whether that run
 * added any messages.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.validate.ElementValidatorFactory;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

/** Runs the validator of a single process element and prefixes its messages with the element's pid. */
class ProcessElementValidator {

  private final NodeElement element;

  ProcessElementValidator(NodeElement element) {
    this.element = element;
  }

  /**
   * Returns false when no validator exists for the element or it added nothing. The snapshot taken
   * before the run marks where the new messages start, so only those get the pid and are counted.
   */
  boolean validateElement(ProcessValidationContext ctx) {
    var validator = ElementValidatorFactory.validator(element, ctx);
    if (validator == null) {
      return false;
    }
    var before = ctx.result().snapshot();
    validator.validate(ctx);
    ctx.result().prependId(before, element.getPid().getRawPid());
    if (ctx.result().toResult().messages().size() > before) {
      return true;
    }
    return false;
  }
}
