/*
 * A command handler that opens a fixed web page through Shell.open when executed and returns null
 * as the handler result.
 */
package ch.veltavan.ivy.designer.action;

import ch.veltavan.util.shell.Shell;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Menu action that opens the deprecation feature page
 *
 */
public class OpenDeprecationAction extends AbstractHandler
{
  private static final String COMMUNITY_URL = "https://developer.example/features/deprecation";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    try
    {
      Shell.open(COMMUNITY_URL);
    }
    catch (Exception ex)
    {
      // Any failure to open is rethrown as an unchecked exception carrying the URL, not as the
      // declared ExecutionException.
      throw new RuntimeException("Could not open url " + COMMUNITY_URL, ex);
    }
    return null;
  }
}
