/*
 * Turns a live UI event object into a static WidgetEventData, which pairs a path to the widget the
 * event concerns with an action describing what happened. The static encode method walks one
 * shared, ordered list of nested encoders. It hands the event to the first encoder whose accepts
 * check (an instanceof test) passes. That encoder builds the path from the event source, or from
 * the receiver for broadcasts, and builds the action from the event type, its fields, or the
 * caller's Spec hint. The list is filled once in the static initializer, so every caller shares
 * the same encoders.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.component.event.TreeLoadEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEventAction;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEventData;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdPanelEvent;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.TabClosingRequestEvent;
import ch.veltavan.ivy.ulc.server.webbrowser.WebBrowserEvent;
import ch.veltavan.log.Logger;

import com.valnevo.ulc.community.ulcswingx.server.ClickedEvent;
import com.valnevo.ulc.community.ulcswingx.server.ExpansionEvent;
import com.solvozo.base.application.ULCComponent;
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
import java.util.List;
import java.util.Vector;

abstract public class EventObjectEncoder 
{
  /**
   * Used by encode to log the source path and by the selection encoder to log the event category,
   * both at debug level.
   */
  private final static Logger LOGGER = Logger.getClassLogger(EventObjectEncoder.class);
  /**
   * Holds every registered encoder in the order encode tries them; it is filled only by the static
   * initializer below and not changed afterwards in this class.
   */
  private static List<EventObjectEncoder> sEncoders = new Vector<EventObjectEncoder>();  

  /**
   * An encoder that is not added here is never reached by encode. Order only decides the winner
   * when an event is an instance of more than one accepted type.
   */
  static 
  {
    // the first encoder that accepts an event is used
    sEncoders.add(new UlcActionEventEncoder());
    sEncoders.add(new UlcWindowEventEncoder());
    sEncoders.add(new UlcKeyEventEncoder());
    sEncoders.add(new DisplayEventEncoder());
    sEncoders.add(new FocusEventEncoder());
    sEncoders.add(new ValueChangedEventEncoder());
    sEncoders.add(new ListSelectionEventEncoder());
    sEncoders.add(new AdjustmentEventEncoder());
    sEncoders.add(new TreeExpansionEventEncoder());
    sEncoders.add(new TreeSelectionEventEncoder());
    sEncoders.add(new TreeLoadEventEncoder());
    sEncoders.add(new HyperlinkEventEncoder());
    sEncoders.add(new RdEventEncoder());
    sEncoders.add(new RdBroadcastEventEncoder());
    sEncoders.add(new RdMethodCallEventEncoder());
    sEncoders.add(new ClickedEventEncoder());
    sEncoders.add(new ExpansionEventEncoder());
    sEncoders.add(new WebBrowserEventEncoder());
    sEncoders.add(new SelectionEventEncoder());
    sEncoders.add(new PopUpEventEncoder());
    sEncoders.add(new TabClosingRequestEventEncoder());
  }
  
  /**
   * Must return true only for events that this encoder's encodeEvent can cast; otherwise
   * encodeEvent throws ClassCastException when encode calls it.
   */
  abstract boolean accepts(EventObject eventObj);  

  /**
   * @param hint the subtype of the rdEvent (can be null for rdevents without subtypes)
   * @return the data that identifies the actual event, encoded into static form
   */
  abstract WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint)
    throws ClassCastException;

  /**
   * Returns null when no registered encoder accepts the event, so callers must handle a null
   * result; the hint is passed through unchanged to the chosen encoder.
   */
  public static WidgetEventData encode(EventObject eventObj, IWidgetEventAction.Spec hint)
  {
    for (EventObjectEncoder encoder : sEncoders)
    {
      if (encoder.accepts(eventObj))
      {
        // The source is not always a ULCComponent (the method call encoder allows other sources),
        // so the debug path is logged only after this check instead of through a blind cast.
        if (eventObj.getSource() instanceof ULCComponent)
        {
          ULCComponent ulcSrc = (ULCComponent)eventObj.getSource();
          LOGGER.debug("Encoding event from: {0}", RichDialogUtil.getPath(ulcSrc));
        }
        // Stops at the first match, and any ClassCastException from the chosen encoder propagates
        // to the caller of encode.
        return encoder.encodeEvent(eventObj, hint);
      }
    }
    return null;
  }
  
  /**
   * Encodes action events, putting the action command into the action so that different commands
   * from the same widget encode to different actions.
   */
  static class UlcActionEventEncoder extends EventObjectEncoder 
  {
    boolean accepts(EventObject eventObj) 
    {
      return eventObj instanceof ActionEvent;
    }
    
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint)
      throws ClassCastException
    {
      ActionEvent e = (ActionEvent)eventObj;
      // The source must be a ULCComponent here; any other source raises ClassCastException, as the
      // method's throws clause declares.
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = WidgetEventAction.createActionEventAction(e.getActionCommand());
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Encodes key events by the typed character and modifier state, taking no account of the hint.
   */
  static class UlcKeyEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof KeyEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      KeyEvent e = (KeyEvent)eventObj;
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // Only control, alt and shift are encoded, so two presses of the same character differ only
      // when one of these three flags differs, e.g. 's' versus 's' with control down.
      WidgetEventAction action = EventMappingFactory.createKeyEventAction(
          e.getKeyChar(), 
          e.isControlDown(), 
          e.isAltDown(), 
          e.isShiftDown());
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Window events carry their subtype only through the hint, so the caller must know which window
   * callback fired.
   */
  static class UlcWindowEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof WindowEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // The assert is checked only when assertions are enabled; otherwise a null hint goes
      // straight into the WidgetEventAction constructor.
      assert hint != null : "WindowEventEncoder requires a subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.WINDOW, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Display events have the same shape as window events: widget path plus the DISPLAY type with
   * the caller's Spec.
   */
  static class DisplayEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof DisplayEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // Same as for window events, this check is active only with assertions enabled.
      assert hint != null : "DisplayEvent encoder requires subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.DISPLAY, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  /**
   * Focus events get their subtype from the hint, not from the event object.
   */
  static class FocusEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof FocusEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // With assertions disabled, a missing hint is not caught here.
      assert hint != null : "FocusEventEncoder requires a subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.FOCUS, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Popup menu events are encoded from the source widget and the hint, as the event object's own
   * fields are not read.
   */
  static class PopUpEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof PopupMenuEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      assert hint != null : "PopUpEventEncoder requires a subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.POPUP_MENU, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Encodes only that a value changed on the widget; neither the new value nor the hint is part of
   * the action, so every value change on one widget encodes alike.
   */
  static class ValueChangedEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof ValueChangedEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.VALUE_CHANGED);
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Unlike most encoders, this one keeps event details: the changed index range becomes part of
   * the action.
   */
  static class ListSelectionEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof ListSelectionEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      ListSelectionEvent listEvent = (ListSelectionEvent)eventObj;
      WidgetPath widgetPath = new WidgetPath(c);
      // The first and last index of the changed range are passed as read, so a change touching
      // rows 2 through 5 encodes as (2, 5) and a single-row change at 3 as (3, 3).
      WidgetEventAction action = 
        WidgetEventAction.createListSelectionEventAction(listEvent.getFirstIndex(), listEvent.getLastIndex());
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Scroll adjustments encode only the ADJUSTMENT type; the adjustment value and the hint are
   * dropped.
   */
  static class AdjustmentEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof AdjustmentEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.ADJUSTMENT);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Tree expansion events need the hint to tell the subtype apart, since only the source widget is
   * read from the event.
   */
  static class TreeExpansionEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof TreeExpansionEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // Enforced only when assertions are enabled, like the other hint checks in this class.
      assert hint != null : "TreeExpansionEvent encoder requires event subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.TREE_EXPANSION, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Tree load events encode only the widget and the TREE_LOAD type.
   */
  static class TreeLoadEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof TreeLoadEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.TREE_LOAD);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * The selected tree paths are not encoded, so any selection change on one tree maps to the same
   * action.
   */
  static class TreeSelectionEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof TreeSelectionEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.TREE_SELECTION);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Encodes selection changes by widget and type only.
   */
  static class SelectionEventEncoder extends EventObjectEncoder
  {

    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof SelectionChangedEvent;
    }

    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint)
        throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      SelectionChangedEvent selectionEvent = (SelectionChangedEvent)eventObj;
      // The category is logged for debugging but does not become part of the action, so selection
      // changes of different categories encode alike.
      LOGGER.debug("categ: {0}", selectionEvent.getCategory());
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.SELECTION_CHANGED);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Expansion events from the component library need the hint for their subtype.
   */
  static class ExpansionEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof ExpansionEvent;
    }

    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      assert hint != null : "ExpansionEvent encoder requires event subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.EXPANSION, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Hyperlink events likewise take their subtype from the hint rather than from the event.
   */
  static class HyperlinkEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof HyperlinkEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      assert hint != null : "HyperlinkEvent encoder requires event subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.HYPERLINK, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Panel events are told apart by their event name, which goes into the action.
   */
  static class RdEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof RdPanelEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException 
    {
      RdPanelEvent e = (RdPanelEvent)eventObj;
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = WidgetEventAction.createRdEventAction(e.getEventName());
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Broadcast events name a receiver as well as a source; the encoded path follows the receiver
   * when one is set.
   */
  static class RdBroadcastEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof RdBroadcastEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      RdBroadcastEvent e = (RdBroadcastEvent)eventObj;
      // The receiver is preferred so that a broadcast received by a panel encodes that panel's
      // path rather than the sender's; the source is used only when the receiver is null, and
      // either one must be a ULCComponent.
      ULCComponent c = e.getReceiver() == null ? (ULCComponent)e.getSource() : (ULCComponent)e.getReceiver();

      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = WidgetEventAction.createRdBroadcastEventAction(e.getEventName());
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Method call events are the one kind here whose source may be something other than a widget.
   */
  static class RdMethodCallEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof RdMethodCallEvent;
    }

    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      RdMethodCallEvent e = (RdMethodCallEvent)eventObj;

      // The path stays null when the source is not a ULCComponent, so WidgetEventData is then
      // built with a null path and only the method description identifies the event.
      IWidgetPath widgetPath = null;
      if (eventObj.getSource() instanceof ULCComponent)
      {
        widgetPath = new WidgetPath((ULCComponent)eventObj.getSource());
      }

      // The method description becomes the action, so calls to different methods on the same
      // widget encode differently.
      WidgetEventAction action = WidgetEventAction.createRdMethodCallEventAction(e.getMethodDescription());
      return new WidgetEventData(widgetPath, action);
    }
  }

  /**
   * Clicked events encode only the widget and the CLICKED type.
   */
  static class ClickedEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof ClickedEvent;
    }
    
    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.CLICKED);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Web browser events take their subtype from the hint.
   */
  static class WebBrowserEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof WebBrowserEvent;
    }

    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      // Checked only when assertions are enabled.
      assert hint != null : "WebBrowserEvent encoder requires event subtype hint (Spec)";
      WidgetEventAction action = new WidgetEventAction(IWidgetEventAction.Type.WEBBROWSER, hint);
      return new WidgetEventData(widgetPath, action);
    }
  }
  
  /**
   * Tab closing requests have one fixed form: the hint is ignored and Spec.NONE is always used,
   * unlike the other encoders that pass a Spec.
   */
  static class TabClosingRequestEventEncoder extends EventObjectEncoder
  {
    @Override
    boolean accepts(EventObject eventObj)
    {
      return eventObj instanceof TabClosingRequestEvent;
    }

    @Override
    WidgetEventData encodeEvent(EventObject eventObj, IWidgetEventAction.Spec hint) throws ClassCastException
    {
      ULCComponent c = (ULCComponent)eventObj.getSource();
      WidgetPath widgetPath = new WidgetPath(c);
      WidgetEventAction action = new WidgetEventAction(
              IWidgetEventAction.Type.TAB_CLOSE_REQUEST,
              IWidgetEventAction.Spec.NONE);
      return new WidgetEventData(widgetPath, action);
    }
  }
}
