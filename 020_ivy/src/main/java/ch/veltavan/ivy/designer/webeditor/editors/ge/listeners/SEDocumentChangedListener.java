package ch.veltavan.ivy.designer.webeditor.editors.ge.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.DocumentChangedHandler;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMListener;

import java.util.Queue;

import javafx.application.Platform;

/**
 * SEDocumentChangedListener is responsible to receive event from source editor which is dom changed event. One implementation of
 * {@link DocumentChangedHandler} will be responsible to handle this event
 */
public class SEDocumentChangedListener implements IDOMListener
{
  private WebEditor fWebEditor;
  private DocumentChangedHandler fHandlerManager;

  public SEDocumentChangedListener(WebEditor webEditor, DocumentChangedHandler handlerManager)
  {
    fWebEditor = webEditor;
    fHandlerManager = handlerManager;
  }

  @Override
  public void onNodeChanged(Queue<IDOMEvent> eventQueue)
  {
    // handle the events later on the JavaFX application thread
    Platform.runLater(() -> 
    {
      // Both checks run on the FX thread when the task executes, not when the event arrives. Only
      // the first queued event decides whether the whole queue is handled. The queue must not be
      // empty at that point.
      if (fWebEditor.hasGraphicalView() && shouldHandle(eventQueue.peek()))
      {
        fHandlerManager.handle(eventQueue);
      }
    });
  }

  private boolean shouldHandle(IDOMEvent firstEvent)
  {
    GEController geController = fWebEditor.getGraphicalEditor().getController();
    // Source changes are ignored while the graphical page is still loading.
    if (geController.isLoading())
    {
      return false;
    }
    // ignore plain changes that came from the graphical editor itself
    WebEditorStateManager.EditorState editorState = firstEvent.getEditorState();
    IDOMEvent.EventSource eventSource = firstEvent.getEventSource();
    // Changes made during undo or redo are handled even when they came from the graphical editor.
    if (editorState == WebEditorStateManager.EditorState.None && eventSource == IDOMEvent.EventSource.GraphicalEditor)
    {
      return false;
    }
    return true;
  }
}
