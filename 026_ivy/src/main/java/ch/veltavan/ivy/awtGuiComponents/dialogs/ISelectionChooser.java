package ch.veltavan.ivy.awtGuiComponents.dialogs;

public interface ISelectionChooser
{
  /**
   * Returns the current selection of ISelectionChooser. 
   * 
   * @return selection of ISelectionChooser
   */
  public String getSelection();
}
