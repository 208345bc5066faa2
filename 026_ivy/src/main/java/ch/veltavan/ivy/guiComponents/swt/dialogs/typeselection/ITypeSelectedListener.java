package ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection;

/**
 * Called by BaseTypeSelectionComponent with the chosen type name, or with null on Escape or an
 * empty selection.
 */
interface ITypeSelectedListener
{
  /**
   * Set the selected type from the BaseTypeSelectionComponent or null
   * if the selection must be cleared.
   */
  void typeSelected(String typename);

}
