/*
 * Flags a web service end element placed in any process other than a web service process, using
 * the generic process-kind check with a fixed message.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.process.config.event.ws.WebserviceEndConfigurator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class WebServiceEndValidator implements ElementValidator
{

  private final WebserviceEndConfigurator configurator;

  public WebServiceEndValidator(WebserviceEndConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // WEB_SERVICE is the only allowed kind, so the constant message is reported for every other
    // kind.
    new AllowedInProcessValidator(configurator, ctx)
      .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE
                  , ProcessKind.WEB_SERVICE)
      .validate();
  }

  /**
   * Though it appears last, this static final constant is initialised at class load, before
   * validate reads it.
   */
  protected static final String NOT_ALLOWED_IN_PROCESS_MESSAGE =
          "A Web Service End should only be used inside a Web Service Process.";

}
