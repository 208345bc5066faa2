package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * {@link IViewHandle} is responsible for managing the rendering of an application's initial view.
 */
public interface IViewHandle
{
  /**
   * Returns the instance ID of the associated dialog runtime.
   * @return
   *      The instance ID of the corresponding dialog runtime.
   */
  String getInstanceId(); 
  
  /**
   * Returns the identifier of the view technology.
   * @return
   *      The identifier of the view technology.
   */
  String getViewTechnologyIdentifier();
  
  /**
   * Renders the initial view of the application.
   * @param request
   *      The request to be used.
   * @param httpResponse
   *      The HTTP response to be used.
   * @throws IOException
   *      If an I/O error occurs.
   */
  void renderInitialView(ProjectRequest request, IHttpResponse httpResponse) throws IOException;
  
  /**
   * Cleans up the associated dialog runtime.
   */
  void cleanup();
  
  /**
   * Sends a redirect to the specified path.
   * @param path
   *            The path to which the user should be redirected.
   * @param response
   *            The HTTP response to be used.
   * @throws IOException
   *      If an I/O error occurs.
   */
  void sendRedirect(String path, HttpServletResponse response) throws IOException;
  
  /**
   * Returns the external path for viewPath in the context of the given task.
   */
  String getExternalViewPath(String viewPath, ITask task);

  /**
   * Each call creates a new handle on the dialog data.
   */
  IDialogDataHandle createDataHandle();
}
