package ch.veltavan.ivy.designer.webeditor.editors;

import org.eclipse.jst.pagedesigner.editors.actions.ActionsMessages;

/**
 * The ordinal is what gets stored under "designMode", so reordering or inserting constants changes
 * what stored values mean.
 */
public enum EditorMode {
  VERTICAL, 
  HORIZONTAL, 
  DESIGN, 
  SOURCE;

  /**
   * Gets the sash mode by a given integer value. Please note that for every value which is
   * not defined the default value returned is {@link EditorMode#VERTICAL}
   *
   * @param givenValue the integer value of the sash mode
   * @return the sash mode 
   */
  public static EditorMode getSashMode(int givenValue) {
    // Any value outside 0..3 (with four constants), such as -1 or 4, falls back to VERTICAL.
    if(givenValue < 0 || givenValue > values().length -1) {
      return VERTICAL;
    }
    return EditorMode.values()[givenValue];
  }

  /**
   * Gets the tooltip of this designer mode
   *
   * @return the tooltip of this designer mode
   */
  public String getLabelTooltip() {
      switch (this) {
      case VERTICAL:
        return ActionsMessages.getString("DesignerStyleActionGroup.CommandLabel.V.Tooltip");
      case HORIZONTAL:
        return ActionsMessages.getString("DesignerStyleActionGroup.CommandLabel.H.Tooltip");
      case DESIGN:
        return ActionsMessages.getString("DesignerStyleActionGroup.CommandLabel.D.Tooltip");
      case SOURCE:
        return ActionsMessages.getString("DesignerStyleActionGroup.CommandLabel.S.Tooltip");
      default:
        return null;
      }
  }
}
