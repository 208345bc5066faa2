/*
 * Undoes the last change in the source text viewer after recording the Undo state for this
 * editor's instance id; the protected lookups are shared with RedoHandler.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;

import org.eclipse.jface.text.IUndoManager;

/**
 * Handle action of undo
 */
public class UndoHandler implements IKeyHandler
{
  private WebEditor fWebEditor;

  public UndoHandler(WebEditor webEditor)
  {
    fWebEditor = webEditor;
  }

  @Override
  public void handle()
  {
    // Pushed before undo() so the state is already set while the undo runs.
    WebEditorStateManager.push(getInstanceId(), WebEditorStateManager.EditorState.Undo);
    IUndoManager undoManager = getUndoManager();
    if (undoManager != null && undoManager.undoable())
    {
      undoManager.undo();
    }
  }

  protected String getInstanceId()
  {
    // With no editor the id is empty and getUndoManager returns null, so handle only records a
    // state and undoes nothing.
    if (fWebEditor == null)
    {
      return ""; //$NON-NLS-1$ 
    }
    return fWebEditor.getInstanceId();
  }

  protected IUndoManager getUndoManager()
  {
    if (fWebEditor == null)
    {
      return null;
    }
    return fWebEditor.getSourceEditor().getTextViewer().getUndoManager();
  }
}
