/*
 * Command handler that opens the designer guide index page through DesignerHelp.index each time
 * the command executes, returning null because no result is needed.
 */
package ch.veltavan.ivy.designer.util;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DesignerHelpHandler extends AbstractHandler
{
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    DesignerHelp.index();
    return null;
  }
}
