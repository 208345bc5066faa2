/*
 * Three data-binding directions, with a lookup from a stored ordinal back to its constant.
 */
package ch.veltavan.ivy.richdialog.config.databinding;

public enum DataBindingDirection {
  UI_PANEL_2_RICH_DIALOG_DATA, RICH_DIALOG_DATA_2_UI_PANEL, BOTH;

  public static DataBindingDirection get(Integer ordinal) {
    // Unboxing here makes a null ordinal throw NullPointerException; an ordinal of 2 yields BOTH.
    if (ordinal == UI_PANEL_2_RICH_DIALOG_DATA.ordinal()) {
      return UI_PANEL_2_RICH_DIALOG_DATA;
    } else if (ordinal == RICH_DIALOG_DATA_2_UI_PANEL.ordinal()) {
      return RICH_DIALOG_DATA_2_UI_PANEL;
    } else if (ordinal == BOTH.ordinal()) {
      return BOTH;
    } else {
      throw new IllegalArgumentException();
    }
  }

}
