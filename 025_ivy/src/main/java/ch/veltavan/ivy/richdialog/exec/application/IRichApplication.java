package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplay;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationConfig;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.shared.logging.SimpleLogConfig;

/**
 * Interface which defines the red thread through the RichDialog session.
 * It delivers dialog related services for the usage inside RichDialogs.
 */
public interface IRichApplication extends IWindowDisplay
{
  /**
   * Get the current session.
   *
   * @return the session
   */
  ISession getSession();
  /**
   * Access to the application's configuration.
   * @return configuration
   */
  public RichApplicationConfig getConfig();

  /**
   * Loading a new display which defines the main view of a dialog.
   * <p>
   *    This displays can be the full view of a dialog or shown
   *    as an embedded view at any arbitrary view region of an
   *    existing window. Ideally it is used as part of a surrounding
   *    layout e.g. as card of a GridCard layout or as a view of
   *    a panel which supports the overall functionality, too.
   * </p>
   *
   * @param request request to load the display
   */
  void load(LoadDisplayRequest request);
  
  /**
   * Unloading a loaded display.
   * @param request request to unload this display
   */
  void unload(UnloadDisplayRequest request);

  /**
   * The event mapper of this application.
   * @return the event mapper
   */
  public IWidgetEventMapper getWidgetEventMapper();
  
  /**
   *  Terminate the application.
   */
  public void terminate();

  /**
   * Check if application is terminated
   * @return is application terminated
   */
  public boolean isTerminated();
  
  /**
   * Executes the command on the UI thread. This is also used
   * to enforce asynchronous handling of events and pending requests.
   * @param cmd command to execute
   */
  public void invokeLater(RichApplicationCommand cmd);

  /**
   * Executes the command on the UI thread. This is also used
   * to enforce asynchronous handling of events and pending requests.
   * This method blocks until cmd has been executed.
   * @param cmd command to execute
   */
  public void invokeAndWait(RichApplicationCommand cmd);

  /**
   * Opens a rich dialog.
   * @param request request to load the display of the dialog
   * @param resumeData data to resume the dialog
   * @param parameter additional parameter
   * @return identifier of the opened dialog
   * @throws PersistencyException
   */
  String openRichDialog(LoadDisplayRequest request, RichDialogResumeData resumeData, Object parameter) throws PersistencyException;
  /**
   * Closing a panel is split into two calls on the same panel. Only the second call receives the
   * unload request and the task.
   */
  void prepareRichDialogClosing(IRichDialogPanel panel);
  /**
   * This can fail with PersistencyException, unlike prepareRichDialogClosing.
   */
  void finishRichDialogClosing(IRichDialogPanel panel, UnloadDisplayRequest request, ITask task) throws PersistencyException;

  /**
   * Navigates to a widget within a rich dialog's GUI
   *
   * @param path
   * @return the navigation target
   */
  public ULCComponent navigate(WidgetPath path);
  
  /**
   * Request IDs to identify ULC requests.
   * @return next unique ID
   */
  public int getNextRequestId();  

    /**
     * Subscribe a rich dialog instance to all system events of a category
     * @param category system event category
     * @param requester rich dialog instance
     */
    void subscribeToSystemEvents(SystemEventCategory category, IRichDialogPanel requester); 
    
    /**
     * Unsubscribe a rich dialog instance from system events
     * @param requester rich dialog instance
     */
    void unsubscribeFromSystemEvents(IRichDialogPanel requester); 

  /**
   * register a new {@link IRichApplicationListener}
   * @param l listener
   */
  void addRichApplicationListener(IRichApplicationListener l);

  /**
   * unregister a {@link IRichApplicationListener}
   * @param l listener
   */
  void removeRichApplicationListener(IRichApplicationListener l);

  /**
   * A configuration for the SimpleLog that is connected to the application
   * @return the appended simple log config
   * @see {@link SimpleLogConfig}
   */
  SimpleLogConfig getLogConfig();
}
