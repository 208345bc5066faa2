/*
 * Finds the outermost user context of a rich dialog panel by following parent links, and renders
 * it as a string.
 */
package ch.veltavan.ivy.richdialog.exec.usercontext;

import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextMode;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

public class RichDialogUserContextUtil
{
  public static String getRootContextIntoString(IRichDialogPanel rdPanel)
  {
    RichDialogUserContext rootContext = getRootContext(rdPanel.getPanelAPI().getUserContext());
    return rootContext.toString();
  }

  /**
   * Recurses until a context has no parent, so a context with no parent is returned as is. The
   * assert records that only an embedded context, never a standalone one, has a parent.
   */
  private static RichDialogUserContext getRootContext(RichDialogUserContext rdContext)
  {
    RichDialogUserContext parnetContext = rdContext.getParentContext();
    if (parnetContext == null)
    {
      return rdContext;
    }
    else
    {
      assert !rdContext.getRichDialogContextConfiguration().getMode().equals(RichDialogUserContextMode.STANDALONE) : "Only a user context of mode 'EMBEDDED' could have a parent context.";
      return getRootContext(parnetContext);
    }
  }
}
