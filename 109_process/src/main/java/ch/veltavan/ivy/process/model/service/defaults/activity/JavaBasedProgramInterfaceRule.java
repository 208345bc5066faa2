/*
 * Default rule for elements of type PiCommon, presetting the error handling for program exceptions
 * and a timeout.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class JavaBasedProgramInterfaceRule extends DefaultInscriptionService.TypedDefaultValueRule<PiCommon> {

  public JavaBasedProgramInterfaceRule() {
    super(PiCommon.class);
  }

  @Override
  public void setStaticDefaults(PiCommon element) {
    element.setProgramException(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_PROGRAM_EXCEPTION));
    // The timeout starts with an empty expression and its own default error handling under the
    // program timeout error code, which differs from the program exception code set just above.
    var timeout = new TechnicalTimeout(IvyScriptExpression.EMPTY,
            IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_PROGRAM_TIMEOUT));
    element.setTimeout(timeout);
  }
}
