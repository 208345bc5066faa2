package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.Tags;

import java.util.List;

public interface WebserviceStart extends SingleTaskCreator, ExceptionCaller, CallableStartEventMapping, CallableStartEventResultMapping,
        ProtectedStart, Tagable {

  /**
   * Gets the user defined exception for this web service.
   * 
   * @return the user defined exception
   */
  WebserviceProcessException getUserDefinedException();

  /**
   * Sets a user defined exception for this web service.
   * 
   * @param userDefinedException the user defined exception
   */
  void setUserDefinedException(WebserviceProcessException userDefinedException);

  @Override
  default RequestPath getRequestPath() {
    // Element relative path with the fixed link name "wsCall".
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName("wsCall")
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toElementRelativePath();
  }

  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // Only the permission exception is listed. There is no task expiry exception, unlike
    // RequestStart, although this is also a SingleTaskCreator.
    return List.of(getRequiredPermissions().exception());
  }

  /**
   * @return the root process of this start as web service process
   */
  default WebserviceProcess getWebServiceProcess() {
    // Throws ClassCastException if the root process is not a WebserviceProcess.
    return (WebserviceProcess) getRootProcess();
  }

  @Override
  default Tags getPredefinedTags() {
    // Fixed tags, the same as RequestStart.
    return Tags.EMPTY.add(Tags.Standard.DEPRECATED).add(Tags.Standard.DEMO);
  }

}
