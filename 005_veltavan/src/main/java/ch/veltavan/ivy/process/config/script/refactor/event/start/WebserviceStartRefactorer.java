/*
 * Rewrites the IvyScript held in a web service start element's user defined exception.
 * refactorSpecific passes the element's exception getter and setter to the visitor together with
 * refactorUserDefinedException. That method runs the condition script and then the message script
 * through refactorScript. Both use the script model of the configurator's user exception
 * configuration.
 */
package ch.veltavan.ivy.process.config.script.refactor.event.start;

import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;

/**
 * Refactor {@link WebserviceStartConfigurator}
 */
public class WebserviceStartRefactorer extends ElementRefactorer<WebserviceStartConfigurator> {

  public WebserviceStartRefactorer(WebserviceStartConfigurator configurator, ScriptRefactorVisitor visitor) {
    super(configurator, visitor);
  }

  @Override
  protected void refactorSpecific() {
    // The visitor receives the getter, the setter and the transformer, so it can read the
    // exception, rewrite it and hand the result back to the element.
    visitor.refactorElement(configurator.getElement(),
            WebserviceStart::getUserDefinedException, WebserviceStart::setUserDefinedException,
            this::refactorUserDefinedException);
  }

  private WebserviceProcessException refactorUserDefinedException(WebserviceProcessException exception) {
    // The message step works on the exception returned by the condition step, so the condition
    // change is kept when the visitor returns a new object.
    exception = refactorCondition(exception);
    return refactorMessage(exception);
  }

  private WebserviceProcessException refactorCondition(WebserviceProcessException exception) {
    // The script model comes from toUserExceptionConfiguration rather than from the configurator
    // itself, and this call is made separately for the condition and for the message.
    return visitor.refactorScript(exception,
            WebserviceProcessException::getCondition, WebserviceProcessException::setCondition,
            configurator.toUserExceptionConfiguration().scriptModel);
  }

  private WebserviceProcessException refactorMessage(WebserviceProcessException exception) {
    return visitor.refactorScript(exception,
            WebserviceProcessException::getMessage, WebserviceProcessException::setMessage,
            configurator.toUserExceptionConfiguration().scriptModel);
  }
}
