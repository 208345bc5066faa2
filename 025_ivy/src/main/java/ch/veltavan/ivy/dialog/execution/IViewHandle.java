package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A view handle represents a view which is in execution-mode.
 * 
 */
public interface IViewHandle
{
  /**
   * @return a instance id which identifies the dialog's instance id at runtime
   */
  String getInstanceId();

  /**
   * @return the view technology identifier
   */
  String getViewTechnologyIdentifier();

  /**
   * Render the initial view which was not rendered yet
   * 
   * @param request
   *          The request to render the view to
   * @param response
   *          The response
   * @throws IOException
   */
  void renderInitialView(IHttpRequest request, IHttpResponse response) throws IOException;

  /**
   * cleanup this view handle
   */
  void cleanup();

  /**
   * Writes a redirect to this view onto resp, using contextPath as the web application's context
   * path. May throw IOException while writing the response.
   */
  void sendRedirect(String contextPath, HttpServletResponse resp) throws IOException;

  /**
   * Translate a view path into a external path which can be called from outside Ivy
   * @param path the view path
   * @return null if a view handle does not need an url to be rendered
   */
  String getExternalViewPath(String path, ITask forTask);

  /**
   * @return the dialog data handle to access the current dialog data (= data model)
   */
  IDialogDataHandle createDataHandle();
}
