package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.KeyboardQuery;

import org.eclipse.ui.keys.IBindingService;

/**
 * KeyHandlerFactory is used to create the handler for a related key action
 */
@SuppressWarnings("restriction")
public final class KeyHandlerFactory
{
  private KeyHandlerFactory()
  {
    // not allow to create object, because only static methods
  }

  /**
   * Returns null when there is no editor or the key combination matches none of the bindings. Open
   * declaration is tested first, then undo, then redo, so the first match wins.
   */
  public static IKeyHandler createHandler(WebEditor webEditor, IBindingService bindingService, String keyCombination)
  {
    if (webEditor == null)
    {
      return null;
    }

    if (KeyboardQuery.isOpenDeclaration(bindingService, keyCombination))
    {
      return new OpenDeclarationHandler(webEditor.getGraphicalEditor().getController());
    }
    else if (KeyboardQuery.isUndo(bindingService, keyCombination))
    {
      return new UndoHandler(webEditor);
    }
    else if (KeyboardQuery.isRedo(bindingService, keyCombination))
    {
      return new RedoHandler(webEditor);
    }
    return null;
  }
}
