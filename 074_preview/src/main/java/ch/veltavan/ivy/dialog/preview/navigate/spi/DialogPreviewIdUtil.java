/*
 * Strips known suffixes from element ids. Each suffix is removed at most once and only at the end
 * of the id.
 */
package ch.veltavan.ivy.dialog.preview.navigate.spi;

import org.apache.commons.lang3.Strings;

public class DialogPreviewIdUtil
{

  public static String cleanJsfId(String id)
  {
    // The suffixes are checked in this order. For example, "x_input_button" becomes "x_input",
    // because _input is checked before _button is removed.
    id = Strings.CS.removeEnd(id, "-increase");
    id = Strings.CS.removeEnd(id, "-decrease");
    id = Strings.CS.removeEnd(id, "_input");
    return Strings.CS.removeEnd(id, "_button");
  }

  public static String cleanFormId(String id)
  {
    id = cleanJsfId(id);
    return Strings.CS.removeEnd(id, "-label");
  }
}
