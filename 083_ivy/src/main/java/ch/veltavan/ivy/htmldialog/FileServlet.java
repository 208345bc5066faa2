package ch.veltavan.ivy.htmldialog;

/**
 * Internal interface for the Servlet that displays files for a session
 */
public interface FileServlet
{
  /**
   * Path for File Servlet
   */
  String PATH = "session";
}
