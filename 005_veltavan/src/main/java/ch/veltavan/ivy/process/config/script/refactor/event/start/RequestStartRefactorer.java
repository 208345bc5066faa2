/*
 * Rewrites the macro text held in a request start element's Request value. refactorSpecific gives
 * the visitor the element, the Request getter and setter, and refactorRequest as the transformer.
 * The transformer runs the name step and then the description step. Each step calls the visitor's
 * refactorMacro with the configurator's initModel and returns the resulting Request.
 */
package ch.veltavan.ivy.process.config.script.refactor.event.start;

import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;

/**
 * Refactor {@link RequestStartConfigurator}
 */
public class RequestStartRefactorer extends ElementRefactorer<RequestStartConfigurator> {
  
  public RequestStartRefactorer(RequestStartConfigurator configurator, ScriptRefactorVisitor visitor) {
    super(configurator, visitor);
  }

  @Override
  protected void refactorSpecific() {
    visitor.refactorElement(configurator.getElement(), RequestStart::getRequest, RequestStart::setRequest,
            this::refactorRequest);
  }

  private Request refactorRequest(Request request) {
    // The description step receives the Request returned by the name step, so the name change is
    // carried forward even if the visitor returns a new instance.
    request = refactorName(request);
    return refactorDescription(request);
  }

  private Request refactorName(Request request) {
    // The casts fix which functional type each Request::name reference targets, because the same
    // method name serves as both reader and writer.
    return visitor.refactorMacro(request,
            (ScriptRefactorVisitor.StringGetter<Request>) Request::name,
            (ScriptRefactorVisitor.StringSetter<Request>) Request::name,
            configurator.initModel);
  }
  
  private Request refactorDescription(Request request) {
    return visitor.refactorMacro(request,
            (ScriptRefactorVisitor.StringGetter<Request>) Request::description,
            (ScriptRefactorVisitor.StringSetter<Request>) Request::description,
            configurator.initModel);
  }
}
