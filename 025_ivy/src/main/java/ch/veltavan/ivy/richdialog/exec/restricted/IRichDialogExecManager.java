package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogExecManager;
import ch.veltavan.util.IExceptionHandler;

import com.google.inject.ImplementedBy;

/**
 * The rich application manager creates the web output for all running rich application sessions.
 * It also manages the servlets of the rich applications.
 * 
 */
@ImplementedBy( RichDialogExecManager.class )
public interface IRichDialogExecManager extends IManager
{
  /**
   * Terminates all running rich application.
   * It is not necessary to explicitly terminate a rich application.
   * The rich application will terminate automatically when the session, to which it belongs to,
   * will be invalidated.
   * 
   * A rich application session will be invalidated internally if it is not more in use by a client.
   * Additionally the underlaying session can be invalidated manually by ivy or by the servlet container of the used application server.
   * 
   */
  void terminateAllRichApplications();
  
  /**
   * Sets the exception handler of this manager.
   * The exception handler will be notified about any intercepted exceptions.
   * An exception handler can be used to log the exceptions for example.
   * This method allows other modules to provide the exception handler.
   * 
   * @param exceptionHandler the exception handler
   */
  void setExceptionHandler(IExceptionHandler exceptionHandler);
  
}
