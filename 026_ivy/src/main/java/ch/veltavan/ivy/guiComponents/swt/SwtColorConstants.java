package ch.veltavan.ivy.guiComponents.swt;

import org.eclipse.swt.graphics.RGB;

/**
 * Colors shared by the SWT widgets; callers create (and dispose) the Color themselves.
 */
public final class SwtColorConstants
{
  /**
   * Background of an input or entry that has an error: a light red.
   */
  public static final RGB BG_COLOR_ERROR = new RGB(255, 204, 204);

  private SwtColorConstants()
  {
  }
}
