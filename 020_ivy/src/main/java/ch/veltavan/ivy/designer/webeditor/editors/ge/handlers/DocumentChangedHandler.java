/*
 * Routes a batch of source-view DOM change events to one of three node handlers that refresh the
 * graphical view. handle falls back to a single update event in three cases: the batch is long,
 * its first notifier is a JSF facet, or some event touches facelets, layouts, an HTML node or the
 * document itself. Otherwise it offers the whole batch to the undo/redo text helper and, if that
 * declines, dispatches each event by its type. The handler map is filled once in the constructor
 * and read through getHandler.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.helper.UndoRedoTextChangesHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.w3c.dom.Node;

/**
 * Scans through the event queue and invokes INodeChangedHandler to process the
 * events
 */
public class DocumentChangedHandler
{
  private enum HandlerName
  {
    NodeInsertedHandler,
    NodeRemovedHandler,
    NodeUpdatedHandler;
  }
  /**
   * Keyed by handler role; all three entries are created in the constructor from the same
   * controller.
   */
  private Map<HandlerName, INodeChangedHandler> fHandlerMap = new HashMap<>();
  private UndoRedoTextChangesHelper fUndoRedoTextHelper;

  public DocumentChangedHandler(GEController geController)
  {
    fUndoRedoTextHelper = new UndoRedoTextChangesHelper(geController);
    fHandlerMap.put(HandlerName.NodeRemovedHandler, new NodeRemovedHandler(geController));
    fHandlerMap.put(HandlerName.NodeInsertedHandler, new NodeInsertedHandler(geController));
    fHandlerMap.put(HandlerName.NodeUpdatedHandler, new NodeUpdatedHandler(geController));
  }

  /**
   * Loop through event list and delegate the events to its corresponding
   * handler for processing
   *
   * @param eventQueue
   *          Event queue information
   */
  public void handle(Queue<IDOMEvent> eventQueue)
  {
    // A long queue is cut down to its head event, which goes to the update handler; the remaining
    // events stay in the queue unhandled.
    if (isLongQueue(eventQueue))
    {
      getHandler(HandlerName.NodeUpdatedHandler).handle(eventQueue.poll());
      return;
    }
    // Only the head event is inspected, and peek leaves it in the queue, unlike the poll above.
    if (PrimefacesTagConverterHelper.isJSFFacet(eventQueue.peek().getNotifier()))
    {
      getHandler(HandlerName.NodeUpdatedHandler).handle(eventQueue.peek());
      return;
    }
    // The first qualifying event stands in for the whole batch, so one update replaces per-event
    // handling.
    IDOMEvent changedStrutureTemplateEvent = getTemplateChangedEvent(eventQueue);
    if (changedStrutureTemplateEvent != null)
    {
      getHandler(HandlerName.NodeUpdatedHandler).handle(changedStrutureTemplateEvent);
      return;
    }

    // A true result means the helper has consumed the batch, so the per-event dispatch below is
    // skipped.
    if (fUndoRedoTextHelper.handle(eventQueue))
    {
      return;
    }
    for (IDOMEvent event : eventQueue)
    {
      handle(event);
    }
  }

  private IDOMEvent getTemplateChangedEvent(Queue<IDOMEvent> eventQueue)
  {
    for (IDOMEvent event : eventQueue)
    {
      // Updated events inside facelets or layouts do not qualify here; any other event type does.
      if ((SEModelQuery.containingFacelets(event.getNode()) || SEModelQuery.containingLayouts(event.getNode()))
              && !IDOMEvent.EventType.Updated.equals(event.getType()))
      {
        return event;
      }
      if (DOMHelper.isHTMLNode(event.getNotifier()) || event.getNotifier().getNodeType() == Node.DOCUMENT_NODE)
      {
        return event;
      }
    }
    return null;
  }

  private boolean isLongQueue(Queue<IDOMEvent> eventQueue)
  {
    if (eventQueue.size() > 4)
    {
      // with more than 4 events, only a single update is done instead of
      // handling the events one by one
      return true;
    }
    return false;
  }

  private void handle(IDOMEvent event)
  {
    // Event types other than Updated, Removed and Inserted are ignored.
    switch (event.getType())
    {
      case Updated:
        getHandler(HandlerName.NodeUpdatedHandler).handle(event);
        break;
      case Removed:
        getHandler(HandlerName.NodeRemovedHandler).handle(event);
        break;
      case Inserted:
        getHandler(HandlerName.NodeInsertedHandler).handle(event);
        break;
      default:
        break;
    }
  }

  /**
   * Falls back to a handler that ignores the event when the map has no entry, so callers never get
   * null.
   */
  private INodeChangedHandler getHandler(HandlerName handlerName)
  {
    INodeChangedHandler handler = fHandlerMap.get(handlerName);
    if (handler != null)
    {
      return handler;
    }
    return event -> {
    };
  }
}
