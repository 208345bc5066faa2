package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystemAspect;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

import java.util.EventObject;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * <p>
 * The task of the {@link EventDispatcher} is to perform the event filtering and dispatching.
 * </p>
 * <p>
 * The events which have been received from ULC are being filtered and those matching the incoming event are
 * being dispatched to all registered event handlers.
 * </p>
 * <p>
 * In order to run static method {@link EventDispatcher#dispatch} outside of an ivy request, the test mode
 * can be set {@link Mode#TEST} which will make sure that the dispatcher will use the local
 * test event mapper. Remember to reset the mode to {@link Mode#CONTEXT} to avoid memory leaks.
 * </p>
 * <p>
 * This {@link EventDispatcher} class is not thread-safe!
 * </p>
 */
public class EventDispatcher
{
  public enum Mode
  {
    /**
     * Default mode. The dispatcher will use the event mapper from the current Ivy context.
     */
    CONTEXT,
    /**
     * Global mode. This mode is currently not implemented.
     */
    GLOBAL,
    /**
     * Test mode. In order to run static method {@link EventDispatcher#dispatch} outside of an ivy request,
     * the test mode can be set. It will create a local event mapper.
     */
    TEST
  }

  /**
   * Static state shared by every caller in the JVM; a mode change affects all dispatches, and
   * concurrent changes are not guarded.
   */
  private static Mode sMode = Mode.CONTEXT;
  private static IWidgetEventMapper sTestMapper;
  private final static Logger LOGGER = Logger.getClassLogger(EventDispatcher.class);

  /**
   * Set mode to TEST allows to run {@link EventDispatcher#dispatch} outside of an ivy request (e.g.
   * during unit tests). In test mode, a local {@link IWidgetEventMapper} object will be used.
   * @param mode {@link Mode#GLOBAL} is not implemented.
   */
  public static void setMode(Mode mode)
  {
    sMode = mode;
    // Each switch to TEST creates a fresh mapper, discarding earlier test mappings; any other mode
    // drops the reference so it can be collected.
    sTestMapper = (mode == Mode.TEST) ? new WidgetEventMapper(100) : null;
  }

  /**
   * Gets the {@link IWidgetEventMapper} object.
   * @return Either the current context event mapper or, if in test mode, the local one.
   */
  public static IWidgetEventMapper getContextEventMapper()
  {
    // GLOBAL is handled like CONTEXT, since only TEST is checked.
    if (sMode == Mode.TEST)
    {
      return sTestMapper;
    }
    IWidgetEventMapper mapper = RichDialogMetaData.getWidgetEventMapper();
    // The assert only runs with assertions enabled; otherwise a null mapper is returned and
    // dispatch fails when it asks for mapping actions.
    assert (mapper != null) : "Widget event mapper must not be null! Not running inside an ULC request?";
    return mapper;
  }

  /**
   * Filters the incoming event and dispatches it to all event handlers (actions of the registered rules).
   * @param event The incoming ULC event that will be dispatched.
   * @param hint An optional additional hint used to filter events only applying to the managed hint (e.g.
   *          CLOSE, COLLAPSED, EXPANDED), see {@link IWidgetEventAction.Spec}, and will be null for all
   *          other events.
   * @throws EventDispatchException Wrapper for all kind of exceptions thrown during modifying the UI or
   *           further processing.
   */
  @ExecuteAsSystem
  public static void dispatch(EventObject event, IWidgetEventAction.Spec hint) throws EventDispatchException
  {
    // Runs the dispatch under the system session. The closure argument is never read by
    // dispatchAsSystem, so null is sufficient.
    dispatchAsSystem(event, hint, ExecuteAsSystemAspect.aspectOf(), null);
  }

  private static IRichDialogPanelAPI getPanelApi(UlcRuntimeEvent runtimeEvent)
  {
    // Prefer the source component of the event; otherwise look it up by its widget path.
    IRichDialogPanelAPI api;
    EventObject sourceEvent = runtimeEvent.getSourceEvent();
    ULCComponent component;
    // The source event may be null or come from a non-component source such as a rich application;
    // then the component is resolved from the widget path.
    if (sourceEvent != null && sourceEvent.getSource() instanceof ULCComponent)
    {
      component = (ULCComponent)sourceEvent.getSource();
    }
    else
    {
      component = RichDialogUtil.getComponent(runtimeEvent.getWidgetEvent().getWidgetPath());
    }
    // The cast assumes the innermost panel implements IRichDialogPanel; otherwise a
    // ClassCastException escapes unwrapped.
    api = ((IRichDialogPanel)RichDialogUtil.getInnermostPanel(component)).getPanelAPI();
    return api;
  }


  /**
   * Creates an {@link UlcRuntimeEvent} and runs all actions mapped to it.
   * 
   * @param event
   * @param hint
   * @throws EventDispatchException
   */
  private final static void dispatchEventUnchecked(EventObject event, IWidgetEventAction.Spec hint) throws EventDispatchException
  {
    assert (event != null) : "Parameter event must not be null";

    UlcRuntimeEvent runtimeEvent;
    try
    {
      runtimeEvent = new UlcRuntimeEvent(event, hint);
      LOGGER.debug("Got a widget event: {0}", new Object[]{runtimeEvent});
    }
    catch (InvalidFormatException ex)
    {
      // Conversion failures surface as EventDispatchException, like action failures.
      throw new EventDispatchException("Could not transform ULCEvent into WidgetEvent", ex);
    }

    // execute actions associated with the incoming event
    IEventMappingAction[] actions = getContextEventMapper().getMappingActions(
            runtimeEvent.getWidgetEvent());
    // Returning before the panel lookup means events without mappings never need a resolvable
    // component or panel.
    if (actions.length == 0)
    {
      return; // no action found, which is perfectly fine
    }

    // only handle actions if the panel is enabled
    IRichDialogPanelAPI panelAPI = getPanelApi(runtimeEvent);
    // The enabled check only applies once at least one action matched; disabled panels silently
    // drop the event.
    if (!panelAPI.isUiEventEnabled(runtimeEvent))
    {
      LOGGER.debug("Got a widget event: {0}, but is disabled.", new Object[]{runtimeEvent});
      return; // ui events are disabled
    }

    // execute the actions
    for (IEventMappingAction action : actions)
    {
      try
      {
        // The first failing action aborts the rest; later actions in the array do not run.
        action.run(runtimeEvent);
      }
      catch (Throwable ex)
      {
        // Throwable, including Errors, is wrapped so callers only need to handle
        // EventDispatchException.
        throw new EventDispatchException(ex);
      }
    }
  }

  /**
   * Adds/Removes (if required) the system user session while running the private method
   * {@link EventDispatcher#dispatchEventUnchecked}.
   * 
   * @param event
   * @param hint
   * @param aspectInstance
   * @param proceedClosure
   * @throws EventDispatchException
   */
  private final static Object dispatchAsSystem(EventObject event, IWidgetEventAction.Spec hint,
          ExecuteAsSystemAspect aspectInstance, AroundClosure proceedClosure) throws EventDispatchException
  {
    IPermissionChecker securityManager = (IPermissionChecker)SecurityManagerFactory.getSecurityManager();

    // Already in the system session: run directly so the execution context stack is left
    // unchanged.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      dispatchEventUnchecked(event, hint);
      return null;
    }

    // Push and pop are paired through finally, so the previous context is restored even when
    // dispatch throws.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      dispatchEventUnchecked(event, hint);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }
}
