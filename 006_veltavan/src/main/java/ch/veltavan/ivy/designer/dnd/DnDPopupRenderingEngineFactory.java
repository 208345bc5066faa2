/*
 * Deprecated for removal; getEngine ignores the shell and returns null.
 */
package ch.veltavan.ivy.designer.dnd;

import org.eclipse.swt.widgets.Shell;

@Deprecated(forRemoval = true, since = "7.1")
public class DnDPopupRenderingEngineFactory
{
  public static IDndPopupRenderingEngine getEngine(Shell shell)
  {
    return null;
  }
}
