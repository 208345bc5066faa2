/*
 * Unchecked exception raised when a rich dialog panel class cannot be instantiated; getMessage
 * always names that class and never shows the cause's text.
 */
package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.util.IvyRuntimeException;

public class PanelInstantiationException
  extends IvyRuntimeException
{
  private static final long serialVersionUID = -5867489200863075690L;

  private String fPanelClassName;

  public PanelInstantiationException(String panelClassName, Throwable cause)
  {
    super(cause);
    this.fPanelClassName = panelClassName;
  }

  public PanelInstantiationException(String panelClassName)
  {
    this.fPanelClassName = panelClassName;
  }

  @Override
  public String getMessage()
  {
    // For class a.B the message reads: Could not instantiate RichDialogPanel <a.B>.
    return "Could not instantiate RichDialogPanel <" + fPanelClassName + ">";
  }
}
