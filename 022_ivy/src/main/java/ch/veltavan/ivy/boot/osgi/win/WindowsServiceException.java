/*
 * Checked exception thrown by the service status and control methods in this package.
 */
package ch.veltavan.ivy.boot.osgi.win;

public class WindowsServiceException extends Exception {
  private static final long serialVersionUID = 1L;


  public WindowsServiceException()
  {
  }

  public WindowsServiceException(String msg)
  {
    super(msg);
  }
}
