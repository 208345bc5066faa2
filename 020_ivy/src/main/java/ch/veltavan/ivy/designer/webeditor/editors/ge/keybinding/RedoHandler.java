/*
 * Redo counterpart of UndoHandler: it reuses the inherited editor lookups and records the Redo
 * state before redoing on the source editor's undo manager.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;

import org.eclipse.jface.text.IUndoManager;

/**
 * Handle action of redo
 */
public class RedoHandler extends UndoHandler
{
  public RedoHandler(WebEditor webEditor)
  {
    super(webEditor);
  }

  @Override
  public void handle()
  {
    // Pushed even when nothing is redoable; the key listener resets it on release.
    WebEditorStateManager.push(getInstanceId(), WebEditorStateManager.EditorState.Redo);
    IUndoManager undoManager = getUndoManager();
    if (undoManager != null && undoManager.redoable())
    {
      undoManager.redo();
    }
  }
}
