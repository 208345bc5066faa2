/*
 * Web service start element with single task creation, exception calling, input and result
 * mapping, start permissions and tags. Its user-defined WebserviceProcessException can be read and
 * replaced. Its WebserviceProcess is only readable, because no setter is declared here.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;

public interface WebserviceStart extends
        SingleTaskCreator,
        ExceptionCaller,
        CallableStartEventMapping,
        CallableStartEventResultMapping,
        ProtectedStart,
        Tagable
{
  WebserviceProcessException getUserDefinedException();

  void setUserDefinedException(WebserviceProcessException exception);

  WebserviceProcess getWebServiceProcess();
}
