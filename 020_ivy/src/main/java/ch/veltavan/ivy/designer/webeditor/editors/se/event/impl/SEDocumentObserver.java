/*
 * Turns structured-model change notifications into batches of IDOMEvent for registered listeners.
 * Each change is mapped to an Inserted, Removed or Updated event and tagged with the active part
 * as its source. The event is appended to a per-notifier SingleNotifierEventQueue held in a FIFO
 * buffer. When a queue's timer marks it ready, the buffer is drained from its head and each ready
 * queue is handed whole to every listener, so listeners run on a timer thread, not on the thread
 * that edited the document.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.event.impl;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMObserver;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SEDocumentObserver extends AbstractDocumentAdapter implements IDOMObserver, SingleNotifierEventQueue.EventQueueListener
{
  private IStructuredModel fStructuredModel;
  private List<IDOMListener> fListeners = new CopyOnWriteArrayList<IDOMListener>();
  /**
   * Shared between the editing thread, which appends queues, and the timer threads, which poll
   * them; the order in this buffer is the order in which batches are fired.
   */
  private Queue<SingleNotifierEventQueue> fEventQueueBuffer = new ConcurrentLinkedQueue<SingleNotifierEventQueue>();

  public SEDocumentObserver(IStructuredModel model)
  {
    Objects.requireNonNull(model, "The structured model must not be null.");
    fStructuredModel = model;
    Objects.requireNonNull(getDocument(), "The target document must not be null.");
    start();
  }

  private IDOMDocument getDocument()
  {
    return ((IDOMModel) fStructuredModel).getDocument();
  }

  private void start()
  {
    // If another SEDocumentObserver is already attached, this one returns without connecting and
    // so never receives notifications or fires events.
    Collection<?> adapters = getDocument().getAdapters();
    for (Object adapter : adapters)
    {
      if (adapter instanceof SEDocumentObserver)
      {
        //Do not connect more than one SEDocumentObserver
        return;
      }
    }
    connect(getDocument());
  }

  public void stop()
  {
    fListeners.clear();
    disconnect(getDocument());
  }

  public void addListener(IDOMListener listener)
  {
    fListeners.add(listener);
  }

  public void removeListener(IDOMListener listener)
  {
    fListeners.remove(listener);
  }

  @Override
  void nodeChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object newValue)
  {
    if (notifier instanceof Text)
    {
      notifyTextChanged(notifier, eventType);
    }
    else
    {
      notifyElementChanged(notifier, eventType, changedFeature, newValue);
    }
  }

  /**
   * Attribute adds, removes and changes all become an Updated event whose notifier and node are
   * both the owning element. A child that is added or removed becomes Inserted or Removed, with
   * the child as node. A non-attribute CHANGE and any other event type produce nothing.
   */
  private void notifyElementChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object newValue)
  {
    switch (eventType)
    {
      case INodeNotifier.REMOVE:
        if (changedFeature instanceof Attr)
        {
          addToEventQueue(IDOMEvent.EventType.Updated, (Node) notifier, (Node) notifier);
        }
        else
        {
          addToEventQueue(IDOMEvent.EventType.Removed, (Node) notifier, (Node) changedFeature);
        }
        break;
      case INodeNotifier.ADD:
        if (changedFeature instanceof Attr)
        {
          addToEventQueue(IDOMEvent.EventType.Updated, (Node) notifier, (Node) notifier);
        }
        else
        {
          addToEventQueue(IDOMEvent.EventType.Inserted, (Node) notifier, (Node) newValue);
        }
        break;
      case INodeNotifier.CHANGE:
        if (changedFeature instanceof Attr)
        {
          addToEventQueue(IDOMEvent.EventType.Updated, (Node) notifier, (Node) notifier);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Only content changes of a text node are reported, as Updated on the text node itself.
   */
  private void notifyTextChanged(INodeNotifier notifier, int eventType)
  {
    if (eventType == INodeNotifier.CHANGE)
    {
      addToEventQueue(IDOMEvent.EventType.Updated, (Node) notifier, (Node) notifier);
    }
  }

  private void addToEventQueue(IDOMEvent.EventType eventType, Node notifier, Node node)
  {
    IDOMEvent event = createDOMEvent(eventType, notifier, node);
    // For example, two attribute edits on element E within the wait period yield one Updated(E, E)
    // event, because the second equals the first and the queue drops it.
    for (SingleNotifierEventQueue queue : fEventQueueBuffer)
    {
      // Only a queue that is not yet ready for the same notifier instance is reused. A ready queue
      // is waiting to be fired, so the new event starts a new queue behind it. The queue's lock
      // keeps its timer from marking it ready between the check and the add.
      synchronized (queue)
      {
        if (!queue.isReady() && notifier == queue.getNotifier())
        {
          queue.add(event);
          return;
        }
      }
    }
    // No open queue for this notifier exists, so a new one is created and buffered before the
    // event is added, which starts its timer.
    SingleNotifierEventQueue eventQueue = new SingleNotifierEventQueue(notifier);
    eventQueue.addEventQueueListener(this);
    fEventQueueBuffer.add(eventQueue);
    eventQueue.add(event);
  }

  private IDOMEvent createDOMEvent(IDOMEvent.EventType eventType, Node notifier, Node node)
  {
    IDOMEvent.EventSource eventSource = IDOMEvent.EventSource.Other;
    WebEditorStateManager.EditorState editorState = WebEditorStateManager.EditorState.None;
    // The source is decided from the part that is active when the event is created. A WebEditor
    // gives the graphical or source editor depending on focus, plus its stored state. The
    // properties view gives PropertiesView. Anything else stays Other with state None.
    IWorkbenchPartSite activeSite = EclipseUiUtil.getActiveWorkbenchPartSite();
    if (activeSite != null)
    {
      IWorkbenchPart activePart = activeSite.getPart();
      if (activePart instanceof WebEditor)
      {
        WebEditor webEditor = (WebEditor) activePart;
        editorState = WebEditorStateManager.get(webEditor.getInstanceId());
        eventSource = webEditor.isFocusOnGraphicalEditor() ? IDOMEvent.EventSource.GraphicalEditor : IDOMEvent.EventSource.SourceEditor;
      }
      else if (activePart instanceof PropertySheet)
      {
        eventSource = IDOMEvent.EventSource.PropertiesView;
      }
    }
    return new SEDocumentEvent(eventType, notifier, node, eventSource, editorState);
  }

  private void fireEventsInQueue(Queue<IDOMEvent> eventQueue)
  {
    // A queue can be empty when an insert cancelled a pending removal of the same node.
    if (eventQueue == null || eventQueue.isEmpty())
    {
      return;
    }
    for (IDOMListener listener : fListeners)
    {
      listener.onNodeChanged(eventQueue);
    }
  }

  @Override
  public void onEventQueueReady()
  {
    processEventBuffer();
  }

  /**
   * Synchronized because several queue timers can report readiness at once. Only ready queues at
   * the head are fired, so an older queue still waiting holds back later ones: with buffer [A not
   * ready, B ready] nothing fires until A is ready, then A and B fire in that order.
   */
  private synchronized void processEventBuffer()
  {
    SingleNotifierEventQueue eventQueue = fEventQueueBuffer.peek();
    while (eventQueue != null && eventQueue.isReady())
    {
      eventQueue = fEventQueueBuffer.poll();
      fireEventsInQueue(eventQueue);
      eventQueue = fEventQueueBuffer.peek();
    }
  }
}
