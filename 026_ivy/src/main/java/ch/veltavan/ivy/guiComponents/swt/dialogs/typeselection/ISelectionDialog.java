package ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection;

/**
 * Interface for "duck typed" selection dialogs.
 *
 */
public interface ISelectionDialog {

  /**
   * Returns the window return code; read getSelection only after it reports OK.
   */
  int open();

  Object getSelection();

}
