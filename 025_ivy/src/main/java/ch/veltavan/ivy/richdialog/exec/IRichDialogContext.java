package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.richdialog.exec.panel.UiEventKind;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextApi;
import ch.veltavan.ivy.ulc.server.validation.IValidator;

import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCComponent;

/**
 * This interface can be consumed by Rich Dialogs. Using this context, the Rich Dialog
 * can start other Rich Dialogs, processes and tasks or can subscribe to system events.
 */
@PublicAPI
public interface IRichDialogContext
{

  /**
   * Starts a task.
   * 
   * @param task
   *          configuration of the task to start
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void startTask(TaskStartConfiguration task);

  /**
   * Starts a process.
   * 
   * @param record
   *          configuration of the process to start
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void startProcess(ProcessStartConfiguration record);
  
  /**
   * Starts a new rich dialog.
   * 
   * @param startConfiguration
   *          configuration to start a new rich dialog
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void startRichDialog(RichDialogStartConfiguration startConfiguration);

  /**
   * Sets up event mapping for a given element and event.
   * 
   * @param element
   * @param event
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public boolean addEventMapping(ULCComponent element, String event);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void clickDeferred(ULCButton btn);

  /**
   * Subscribes to a specific system event category.
   * 
   * @param category
   *          the category for which events shall be subscribed
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void subscribeToSystemEvents(SystemEventCategory category);

  /**
   * <p>
   * Returns the validator which is attached to the given component.
   * </p>
   * 
   * @param component
   *          the validator's component
   * @return the validator or <b>null</b> if no validator can be found for the given component.
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public IValidator getValidator(ULCComponent component);

  /**
   * <p>
   * Disables specific UI events. The disabled UI events will not create script events triggered by the UI components.
   * </p>
   * @param uiEvents triggered ui events should get disabled
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void disableUiEvents(UiEventKind... uiEvents);

  /**
   * <p>
   * Enables specific UI events. The enabled UI events will create script events triggered by the UI components. This is the default state for all events.
   * </p>
   * 
   * @param uiEvents triggered UI events should get enabled
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void enableUiEvents(UiEventKind... uiEvents);
  
  /**
   * <p>
   * Disables specific UI events for the next interaction only. The disabled UI events will not create script events triggered by the UI components.
   * </p>
   * @param uiEvents triggered ui events should get disabled - only for the next interaction
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void disableUiEventsTemporary(UiEventKind... uiEvents);

  /**
   * <p>
   * Returns <b>true</b> if all provided UI events are enabled. The enabled UI events will create script events triggered by the UI components
   * </p>
   * 
   * @param uiEvents check against this UI events are enabled
   * @return flag indicating if the provided UI events are enabled.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public boolean isUiEventEnabled(UiEventKind... uiEvents);
  
  /**
   * <p>
   * Returns the API which allows to read and write the user context.
   * The user context can hold cross rich dialog parameters and rich dialog internal data.
   * </p>
   * 
   * @return the user context API
   * @see {@link IRichDialogUserContextApi}
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public IRichDialogUserContextApi getContext();


  /**
   * Sets the specified user context API.
   * 
   * The user context can hold cross rich dialog parameters and rich dialog internal data.
   * The API can not be changed after it has been initialized.
   * 
   * @param api the user context to set.
   * @throws IllegalAccessException if a user context is already initialized and can not be changed.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void setContext(IRichDialogUserContextApi api) throws IllegalAccessException;

}
