/*
 * Delivers a Rich Dialog broadcast event to the panels chosen by the event's scope, with the event
 * source taken as the originating panel. APPLICATION visits every window of the source's
 * application and gives the event to each window's root panel, unless that root is the source, and
 * then to the root's child panels. CHILDREN and SIBLINGS give it to the child panels of the source
 * or of its parent. SYSTEM turns it into a third-party system event on the application of the
 * source's process model version. Panels receive the event through acceptBroadcastEvent on their
 * panel API.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

/**
 * This classes primary functionality is to broadcast an event to a set of listeners as specified in
 * the event.
 */
public class BroadcastAgent {
  private static final Logger LOGGER = Logger.getClassLogger(BroadcastAgent.class);
  private RdBroadcastEvent fEvent;

  /**
   * Constructs an agent with the to be broadcasted event.
   * 
   * @param bcEvent an event
   */
  public BroadcastAgent(RdBroadcastEvent bcEvent) {
    fEvent = bcEvent;
  }

  /**
   * Start the broadcast
   */
  public void broadcast() {
    // A scope value with no case here is ignored without any error.
    switch (fEvent.getBroadcastScope()) {
      case APPLICATION:
        broadcastToApplication();
        break;
      case CHILDREN:
        broadcastToChildren(getEventSourcePanel());
        break;
      case SIBLINGS:
        broadcastToSiblings(getEventSourcePanel());
        break;
      case SYSTEM:
        broadcastToSystem();
        break;
    }
  }

  /**
   * A PersistencyException is only logged, so the event is then dropped.
   */
  private void broadcastToSystem() {
    try {
      ISystemEventDispatcher dispatcher = getEventSourcePanel().getPanelAPI()
              .getProcessModelVersion().getApplication();

      SystemEvent<Object> systemEvent = new SystemEvent<Object>(SystemEventCategory.THIRD_PARTY,
              fEvent.getEventName(), fEvent.getParameter());
      dispatcher.sendSystemEvent(systemEvent);
    }
    catch (PersistencyException ex) {
      LOGGER.error("Could not access SystemEventDispatcher instance", ex);
    }
  }

  /**
   * Siblings are reached as the children of the parent. A panel without a parent therefore reaches
   * nobody.
   */
  private void broadcastToSiblings(IRichDialogPanel sisterPanel) {
    IRichDialogPanel parentPanel = RichDialogPanelUtil.getParentPanel(sisterPanel);
    if (parentPanel != null) {
      broadcastToChildren(parentPanel);
    }
  }

  private void broadcastToChildren(IRichDialogPanel broadcastRoot) {
    for (IRichDialogPanel child : RichDialogPanelUtil.getChildPanels(broadcastRoot)) {
      child.getPanelAPI().acceptBroadcastEvent(fEvent);
    }
  }

  private void broadcastToWindow(IRootPanelDisplay window) {
    IRichDialogPanel broadcastRoot = window.getRichDialogPanel();
    if (broadcastRoot != null) {
      // This is an identity check: it keeps a source that is itself a window root from receiving
      // its own event.
      if (broadcastRoot != getEventSourcePanel()) {
        broadcastRoot.getPanelAPI().acceptBroadcastEvent(fEvent);
      }
      broadcastToChildren(broadcastRoot);
    }
  }

  private void broadcastToApplication() {
    IRichApplication app = getEventSourcePanel().getPanelAPI().getApplication();
    IDisplayAPI windows[] = app.getWindowDisplayAPI().getChildDisplayAPIs();
    for (IDisplayAPI window : windows) {
      // Each child display of the window display API is cast to IRootPanelDisplayAPI, so a display
      // of any other kind raises a ClassCastException.
      broadcastToWindow(((IRootPanelDisplayAPI) window).getRootPanelDisplay());
    }
  }

  private IRichDialogPanel getEventSourcePanel() {
    // Precondition for every scope: the event source must be an IRichDialogPanel.
    return (IRichDialogPanel) fEvent.getSource();
  }

  /**
   * Gives a human readable status message about the current broadcast.
   * 
   * @return debug status
   */
  @Override
  public String toString() {
    // The event source must also be a ULCComponent here to build the widget path.
    WidgetPath path = new WidgetPath((ULCComponent) fEvent.getSource());
    return "Broadcasting <" + fEvent + "> originating at <" + path + ">";
  }
}
