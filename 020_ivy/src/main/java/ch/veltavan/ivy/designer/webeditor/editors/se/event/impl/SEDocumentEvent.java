/*
 * Holds one DOM change as an unchangeable value: its type, the node that reported it, the node it
 * concerns, where the edit came from and the editor state at that time.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.event.impl;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;

import org.w3c.dom.Node;

public class SEDocumentEvent implements IDOMEvent
{
  private Node fNotifier;
  private Node fNode;
  private EventType fType;
  private EventSource fEventSource;
  private WebEditorStateManager.EditorState fEditorState;

  SEDocumentEvent(EventType type, Node notifier, Node node, EventSource eventSource, WebEditorStateManager.EditorState editorState)
  {
    fType = type;
    fNotifier = notifier;
    fNode = node;
    fEventSource = eventSource;
    fEditorState = editorState;
  }

  @Override
  public EventType getType()
  {
    return fType;
  }

  @Override
  public Node getNode()
  {
    return fNode;
  }

  @Override
  public Node getNotifier()
  {
    return fNotifier;
  }

  /**
   * Equality accepts any IDOMEvent and compares only notifier, type and node, each by identity;
   * source and editor state are ignored, so two attribute updates on the same element count as
   * equal.
   */
  @Override
  public boolean equals(Object event)
  {
    if (event instanceof IDOMEvent)
    {
      IDOMEvent domEvent = (IDOMEvent) event;
      if (fNotifier != domEvent.getNotifier() || fType != domEvent.getType() || fNode != domEvent.getNode())
      {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Without both nodes the identity hash of this object is used; otherwise the three hashes are
    // summed.
    if (fNotifier == null || fNode == null)
    {
      return super.hashCode();
    }
    return fNotifier.hashCode() + fType.hashCode() + fNode.hashCode();
  }

  @Override
  public WebEditorStateManager.EditorState getEditorState()
  {
    return fEditorState;
  }

  @Override
  public EventSource getEventSource()
  {
    return fEventSource;
  }
}
