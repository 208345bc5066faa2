/*
 * Command handler that looks up the state stored under CommandState.ID on the executed command and
 * runs its value when that value is an IAction.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.jface.action.IAction;

public class DefaultBrowserActionHandler extends AbstractHandler
{

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    State state = event.getCommand().getState(CommandState.ID);
    // A missing state or a value that is not an action makes execution do nothing; null is
    // returned as the handler result.
    if (state != null)
    {
      Object value = state.getValue();
      if (value instanceof IAction)
      {
        IAction action;
        if ((action = (IAction) value) == (IAction) value)
        {
          action.run();
        }
      }
    }
    return null;
  }
  
}
