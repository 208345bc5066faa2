/*
 * Turns every widget event received through IEventDispatchAction into one call of the abstract
 * dispatchEvent, pairing the event with an IWidgetEventAction.Spec hint that the receiving
 * listener method picks, such as CLOSE for windowClosing, GAINED or LOST for focus changes, and
 * null where the method alone identifies the event. Subclasses decide what dispatching means,
 * while this class supplies the hint and the failure path. An EventDispatchException thrown by
 * dispatchEvent is caught in dispatchEventInternal, stored on the event when that event is an
 * AbstractRdEvent, and then passed to the exception handler or, when none is set, written to the
 * log.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.component.event.TreeLoadEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.restricted.AbstractRdEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdPanelEvent;
import ch.veltavan.ivy.ulc.server.TabClosingRequestEvent;
import ch.veltavan.ivy.ulc.server.webbrowser.WebBrowserEvent;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IExceptionHandler;

import com.valnevo.ulc.community.ulcswingx.server.ClickedEvent;
import com.valnevo.ulc.community.ulcswingx.server.ExpansionEvent;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.AdjustmentEvent;
import com.solvozo.base.application.event.FocusEvent;
import com.solvozo.base.application.event.HyperlinkEvent;
import com.solvozo.base.application.event.KeyEvent;
import com.solvozo.base.application.event.ListSelectionEvent;
import com.solvozo.base.application.event.PopupMenuEvent;
import com.solvozo.base.application.event.SelectionChangedEvent;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.event.TreeSelectionEvent;
import com.solvozo.base.application.event.ValueChangedEvent;
import com.solvozo.base.application.event.WindowEvent;

import java.util.EventObject;

/**
 * Abstract ULC event listener which passes all incoming events to
 * {@link #dispatchEvent(EventObject, IWidgetEventAction.Spec)}.
 */
public abstract class AbstractEventDispatchAction extends IEventDispatchAction
{
  /**
   * Written to only when no exception handler is set.
   */
  private final static Logger LOGGER = Logger.getClassLogger(AbstractEventDispatchAction.class);
  private static final long serialVersionUID = 6595852902854447893L;

  /**
   * Null when built with the default constructor, which makes handle() log failures instead. It
   * can be replaced at any time through setExceptionHandler, and the next failure goes to whatever
   * value is set then.
   */
  protected IExceptionHandler fExceptionHandler;

  public AbstractEventDispatchAction()
  {
    // With no handler, dispatch failures end up in the log.
    this(null);
  }

  public AbstractEventDispatchAction(IExceptionHandler exceptionHandler)
  {
    setExceptionHandler(exceptionHandler);
  }

  public void setExceptionHandler(IExceptionHandler exceptionHandler)
  {
    fExceptionHandler = exceptionHandler;
  }

  /**
   * To be implemented by the concrete class.
   * 
   * @param event the incoming ULC event to be dispatched
   * @param hint an optional hint used for some events, may be null
   * @throws EventDispatchException wrapper for all kind of exceptions thrown during the actual event
   *           processing
   */
  abstract protected void dispatchEvent(EventObject event, IWidgetEventAction.Spec hint) throws EventDispatchException;

  /**
   * Dispatches the event and handles a failed dispatching.
   * 
   * @param event the incoming ULC event to be dispatched
   * @param hint an optional hint used for some events, may be null
   */
  private void dispatchEventInternal(EventObject event, IWidgetEventAction.Spec hint)
  {
    // Only EventDispatchException is caught here, so any other runtime exception from
    // dispatchEvent reaches the caller of the listener method.
    try
    {
      dispatchEvent(event, hint);
    }
    catch (EventDispatchException ex)
    {
      // Listener methods return void, so rich-dialog events also carry the failure themselves
      // through setError, in addition to the handler or log.
      if (event instanceof AbstractRdEvent)
      {
        ((AbstractRdEvent) event).setError(ex);
      }
      handle(ex);
    }
  }

  private void handle(EventDispatchException ex)
  {
    // The null check selects the sink, so each failure goes either to the handler or to the log,
    // never both.
    if (fExceptionHandler != null)
      fExceptionHandler.handleException(ex);
    else
      LOGGER.error("Error(s) during event dispatching", ex);
  }

  public void actionPerformed(ActionEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void keyTyped(KeyEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void windowClosing(WindowEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.CLOSE);
  }

  @Override
  public void displayChanged(DisplayEvent event)
  {
    // Unlike the other methods, the hint is not fixed here but taken from the event's own type.
    dispatchEventInternal(event, event.getEventType());
  }

  public void focusGained(FocusEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.GAINED);
  }

  public void focusLost(FocusEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.LOST);
  }

  public void valueChanged(ValueChangedEvent event)
  {
    // The three valueChanged overloads take different event types but all pass no hint.
    dispatchEventInternal(event, null);
  }

  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    dispatchEventInternal(event, null);
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event)
  {
    // Tree collapse and expand reach the same dispatchEvent and differ only in the COLLAPSED or
    // EXPANDED hint.
    dispatchEventInternal(event, IWidgetEventAction.Spec.COLLAPSED);
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.EXPANDED);
  }

  @Override
  public void valueChanged(TreeSelectionEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void linkActivated(HyperlinkEvent event)
  {
    // Activation and error on a hyperlink differ only in the ACTIVATED or ERROR hint.
    dispatchEventInternal(event, IWidgetEventAction.Spec.ACTIVATED);
  }

  public void linkError(HyperlinkEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.ERROR);
  }

  @Override
  public void rdBroadcastReceived(RdBroadcastEvent event)
  {
    // The three rich-dialog events (broadcast, method call, panel event) are AbstractRdEvent
    // subtypes in the imports, so a failed dispatch can also be stored on them.
    dispatchEventInternal(event, null);
  }

  @Override
  public void rdMethodInvoked(RdMethodCallEvent event)
  {
    dispatchEventInternal(event, null);
  }

  @Override
  public void rdEventFired(RdPanelEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void stateChanged(ClickedEvent event)
  {
    dispatchEventInternal(event, null);
  }

  @Override
  public void treeNeedsLoading(TreeLoadEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void stateChanged(ExpansionEvent event)
  {
    // The expanded flag chooses the hint: true gives EXPANDED and false gives COLLAPSED, the same
    // values used by treeExpanded and treeCollapsed.
    if(event.isExpanded()){
      dispatchEventInternal(event, IWidgetEventAction.Spec.EXPANDED);
    }
    else
    {
      dispatchEventInternal(event, IWidgetEventAction.Spec.COLLAPSED);
    }
  }

  public void locationChanged(WebBrowserEvent event)
  {
    // Every location change of the browser is reported with the COMPLETED hint.
    dispatchEventInternal(event, IWidgetEventAction.Spec.COMPLETED);
  }

  public void selectionChanged(SelectionChangedEvent event)
  {
    dispatchEventInternal(event, null);
  }

  public void popupMenuHasBecomeVisible(PopupMenuEvent event)
  {
    // The three popup menu callbacks differ only in their hint: HAS_BECOME_VISIBLE,
    // HAS_BECOME_INVISIBLE or CANCELED.
    dispatchEventInternal(event, IWidgetEventAction.Spec.HAS_BECOME_VISIBLE);
  }  

  public void popupMenuHasBecomeInvisible(PopupMenuEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.HAS_BECOME_INVISIBLE);
  }

  public void popupMenuCanceled(PopupMenuEvent event)
  {
    dispatchEventInternal(event, IWidgetEventAction.Spec.CANCELED);
  }

  public void tabCloseRequest(TabClosingRequestEvent event)
  {
    // A tab close request carries no hint.
    dispatchEventInternal(event, null);
  }

}
