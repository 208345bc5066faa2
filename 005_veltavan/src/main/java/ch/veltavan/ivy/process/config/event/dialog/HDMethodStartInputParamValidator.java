/*
 * Extends the generic input parameter validation for a dialog method start. After the inherited
 * signature checks, it warns when the signature has no method name.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.InputParamValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import org.apache.commons.lang3.StringUtils;

public class HDMethodStartInputParamValidator extends InputParamValidator {

  public HDMethodStartInputParamValidator(InputParamConfigurator configurator,
                                          ProcessValidationContext ctx) {
    super(configurator, ctx);
  }

  @Override
  public void validateSignature(CallSignature signature) {
    super.validateSignature(signature);

    // StringUtils.isEmpty treats both a null name and an empty name as missing, while a name made
    // only of spaces passes. The warning is attached to the signature field.
    if (StringUtils.isEmpty(signature.getName())) {
      var msg = Message.warn("signature").text("No Method Name specified on User Dialog Start element");
      ctx.result().add(msg);
    }
  }
}
