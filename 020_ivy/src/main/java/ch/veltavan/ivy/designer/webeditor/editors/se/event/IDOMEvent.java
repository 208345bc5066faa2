package ch.veltavan.ivy.designer.webeditor.editors.se.event;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;

import org.w3c.dom.Node;

/**
 * One DOM change: what happened, to which node, which editor state it occurred in, and which view
 * caused it.
 */
public interface IDOMEvent
{
  enum EventType
  {
    Updated,
    Removed,
    Inserted
  }

  enum EventSource
  {
    PropertiesView,
    GraphicalEditor,
    SourceEditor,
    Other
  };

  /**
   * 
   * @return {@link EventType}
   */
  EventType getType();

  /**
   * 
   * @return {@link Node}
   */
  Node getNode();

  /**
   * 
   * @return {@link Node}
   */
  Node getNotifier();

  /**
   * 
   * @return {@link WebEditorStateManager.EditorState}
   */
  WebEditorStateManager.EditorState getEditorState();

  /**
   *
   * @return {@link EventSource}
   */
  EventSource getEventSource();
}
