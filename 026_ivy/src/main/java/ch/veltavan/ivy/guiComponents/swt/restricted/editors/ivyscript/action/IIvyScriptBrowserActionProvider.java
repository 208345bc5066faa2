package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;

/**
 * Navigation (to the right of the widget) within the ivyscript-editor
 * consists of buttons which are actions provided by this provider.
 */
public interface IIvyScriptBrowserActionProvider
{
  
  /**
   * Create an action that handles itself.
   * @param shell the shell to use for dialogs
   * @param editor the editor the action works on
   * @return the new action
   */
  public IAction createAction(Shell shell, IvyScriptEditor editor);
  
}
