package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPathException;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.exec.ProcessStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.TaskStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplay;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogEventListener;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IAttributeStore;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Operations the runtime uses on a panel; the panel also acts as an attribute store and can be
 * adapted to other types.
 */
public interface IRichDialogPanelAPI
  extends IAdaptable, IAttributeStore<Object>
{
  /**
   * Add the given RichDialogEventListener
   * @param listener
   */
  public void addRichDialogEventListener(IRichDialogEventListener listener);
  
  /**
   * Removed the given listener if it exists.
   * @param listener to remove
   */
  public void removeRichDialogEventListener(IRichDialogEventListener listener);

  /**
   * Add an event mapping for the panel.
   * Returns true if the event mapping was correctly added, false otherwise.
   */
  public boolean addEventMapping(ULCComponent component, String event);

  /**
   * Add an event mapping for the panel.
   * Returns true if the event mapping was correctly added, false otherwise.
   */
  public boolean addEventMapping(ULCComponent component, String event, IWidgetEventAction.Type typeOfListener);

  /**
   * Returns the most preferred display for the panel.
   * @return preferred display or null
   */
  public IPanelDisplay getPreferredDisplay();

  /**
   * Returns the RichDialogPanel as a ULCContainer.
   */
  public ULCContainer getPanelAsUlcContainer();

  /**
   * Get the application
   */
  public IRichApplication getApplication();

  /**
   * Get the window display where this panel is displayed.
   */
  public IWindowDisplay getWindowDisplay();

  /**
   * Get the root panel display where this panel is displayed.
   */
  public IRootPanelDisplay getRootPanelDisplay();

  /**
   * get the panel display where this panel is displayed.
   */
  public IPanelDisplay getPanelDisplay();

  /**
   * Get the global unique identifier (guid) of this panel.
   */
  public Comparable<?>  getGuid();

  /**
   * Sets the panelDisplayInfo bean with the internal display properties
   * related to this panel (i.e. title, icon etc.)
   * @param panelDisplayInfo
   */
  public void setDisplayInfo(PanelDisplayInfo panelDisplayInfo);

  /**
   * Get the current panelDisplayInfo bean.
   */
  public PanelDisplayInfo getDisplayInfo();

  /**
   * Return any widget with the given name.
   * @param widgetName
   * @throws InvalidFormatException
   * @throws WidgetPathException
   */
  public ULCComponent getWidget(String widgetName)
  throws WidgetPathException,InvalidFormatException;

  /**
   * Get the active EventMappings for this panel.
   */
  public Collection<IEventMapping> getEventMappings();




  /**
   * Unloads the panel.
   */
  public void unload();

  /**
   * The panel is unloading, i.e. unload-event was fired.
   */
  public boolean isUnloading();

  /**
   * Calls a method by name and returns its results as an array.
   */
  public Object[] callMethod(String methodName, Object... parameters)
    throws InvocationTargetException, NoSuchMethodException;

  /**
   * Calls the described method; callingPanel is the panel on whose behalf the call is made.
   */
  public Object[] callMethod(IRdMethodDesc methodDesc, Object[] parameters, IRichDialogPanel callingPanel)
    throws InvocationTargetException, NoSuchMethodException;

  /**
   * Starts a start method; IllegalStateException signals that the panel is not in a state to start
   * one.
   */
  public void callStartMethod(String methodName, Object[] parameters)
    throws InvocationTargetException, NoSuchMethodException, IllegalStateException;

  /**
   * Same as the name-based start, but takes a method descriptor and the parameters as a Tuple.
   */
  public void callStartMethod(IRdMethodDesc methodDesc, Tuple parameters)
    throws InvocationTargetException, NoSuchMethodException, IllegalStateException;

  /**
   * Ends the start method begun by callStartMethod and returns its result Tuple;
   * IllegalStateException signals that no start method can be finished.
   */
  public Tuple finishStartMethod()
    throws InvocationTargetException, IllegalStateException;

  /**
   * Fires an event on a corresponding wrapper panel with the given name
   * and data param.
   *
   * @param eventName
   * @param eventData
   * @return true if the event was found within the model.
   */
  public boolean fireEvent(String eventName, Object eventData);

  /**
   * Fires an event on a corresponding wrapper panel with the given fired-event descriptor
   * and data param.
   *
   * @param eventDesc
   * @param eventData
   * @return true if the event was found within the model.
   */
  public boolean fireEvent(IRdFiredEventDesc eventDesc, Object eventData);

  /**
   * Tells whether this panel takes the broadcast event.
   */
  public boolean acceptBroadcastEvent(RdBroadcastEvent event);

  public ITask getTask();

  public IProcessModelVersion getProcessModelVersion();

  /**
   * Returns defaultValue where the key has no value.
   */
  public Object getAttribute(String key, Object defaultValue);

  /**
   * Returns the runtime logger of the panel.
   *
   * @return logger instance.
   */
  public Logger getRuntimeLogger();

  public void startTask(TaskStartConfiguration taskStartConfiguration);

  public void startRichDialog(RichDialogStartConfiguration configuration);

  public void startProcess(ProcessStartConfiguration processStartConfiguration);

  /**
   * Compiling is separate from executing, so one instruction can be run again with different
   * contexts.
   */
  public IIvyScriptInstruction compileIvyScript(String script)
    throws IvyScriptParserException;

  /**
   * Runs an instruction from compileIvyScript in the given context.
   */
  public Object executeIvyScript(IIvyScriptInstruction instruction, IIvyScriptContext context)
    throws IvyScriptRuntimeException;

  public void setValidatorManager(IValidatorManager validatorManager);

  public IValidatorManager getValidatorManager();

  /**
   * Undoes only the temporary disables, not those made with disableUiEvents.
   */
  public void clearTemporaryDisabledPanelEvents();

  public void clearDisabledUiEvents();

  /**
   * Varargs: one call can disable several event kinds.
   */
  public void disableUiEvents(UiEventKind ... uiEvents);

  public void enableUiEvents(UiEventKind ... uiEvents);

  /**
   * Disables these kinds until clearTemporaryDisabledPanelEvents is called.
   */
  public void disableUiEventsTemporary(UiEventKind ... uiEvents);

  /**
   * Checks the kinds given as varargs; a second overload checks a single runtime event.
   */
  public boolean isUiEventEnabled(UiEventKind ... uiEvents);

  public boolean isUiEventEnabled(UlcRuntimeEvent ulcRuntimeEvent);

  /**
   * Returns the process data of the rich dialog process.
   *
   * @return the process data.
   */
  public Object getRichDialogProcessData();

  /**
   * Tells whether the panel runs asynchronously.
   */
  public boolean isAsync();

  public RichDialogUserContext getUserContext();

  /**
   * Saves the UI state so that restoreUiState can apply it later.
   */
  public void storeUiState();

  public void restoreUiState();

  /**
   * User context attributes take and return plain strings.
   */
  public void setUserContextAttribute(String key, String value);

  public String getUserContextAttribute(String key);
}
