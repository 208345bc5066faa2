package ch.veltavan.ivy.awtGuiComponents.dialogs;

import javax.swing.JComponent;

public interface IDoubleClickSelectionListener
{
  /**
   * Returns those components of ISelectionChooser which react on double click.
   * 
   * @return an array of component
   */
  public JComponent[] getDoubleClickableComponents();
}
