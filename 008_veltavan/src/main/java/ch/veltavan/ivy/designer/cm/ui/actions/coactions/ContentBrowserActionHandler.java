/*
 * Reads the value stored in the IvyScript-editor command state: if it is an Action, it is run; if
 * it is an IvyScriptEditor, a content browser opens on that editor's shell.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.designer.cm.ui.restricted.ContentBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.jface.action.Action;

public class ContentBrowserActionHandler extends AbstractHandler
{
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    State state = event.getCommand().getState(
            "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.state");
    
    if (state != null)
    {
      Object value = state.getValue();
      if (value instanceof Action)
      {
        Action action = (Action) value;
        action.run();
      }
      // The value is read again rather than reused, so any value stored while the action ran is
      // the one tested.
      value = state.getValue();
      if (value instanceof IvyScriptEditor) 
      {
        IvyScriptEditor editor = (IvyScriptEditor) value;
        ContentBrowserAction browserAction = new ContentBrowserAction(editor, editor.getShell());
        browserAction.run();
      }
    }    
    return null;
  }

}
