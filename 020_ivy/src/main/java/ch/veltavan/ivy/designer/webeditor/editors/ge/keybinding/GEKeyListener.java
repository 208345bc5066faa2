/*
 * Turns SWT key presses in the web editor into undo, redo or open-declaration actions, and clears
 * the shared editor state on key release. keyPressed converts the event to a key-stroke string,
 * asks KeyHandlerFactory for a matching handler and runs it. The undo and redo handlers record a
 * state in WebEditorStateManager under the editor's instance id, and keyReleased sets that id back
 * to None.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.ui.keys.IBindingService;

/**
 * GEKeyListener is used to catch related key used in web editor
 */
@SuppressWarnings("restriction")
public class GEKeyListener implements KeyListener
{
  private IBindingService fBindingService;
  private WebEditor fWebEditor;

  public GEKeyListener(WebEditor webEditor, IBindingService bindingService)
  {
    fWebEditor = webEditor;
    fBindingService = bindingService;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);
    String keyCombination = String.valueOf(SWTKeySupport.convertAcceleratorToKeyStroke(accelerator));
    IKeyHandler keyHandler = KeyHandlerFactory.createHandler(fWebEditor, fBindingService, keyCombination);
    if (keyHandler != null)
    {
      keyHandler.handle();
    }
  }

  @Override
  public void keyReleased(KeyEvent keyEvent)
  {
    String instanceId = fWebEditor.getInstanceId();
    // A state other than None was set by a handler during the press; it is reset here and doit is
    // cleared so the release is not processed further.
    if (WebEditorStateManager.get(instanceId) != WebEditorStateManager.EditorState.None)
    {
      WebEditorStateManager.push(instanceId, WebEditorStateManager.EditorState.None);
      keyEvent.doit = false;
    }
  }

  public void dispose()
  {
    fBindingService = null;
    fWebEditor = null;
  }
}
