package ch.veltavan.swt.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Works around themes that paint some composites (e.g. groups) with a background other than the
 * one of the page they stand on.
 */
public final class SwtThemeFix
{
  private SwtThemeFix()
  {
  }

  /**
   * Gives the composite the background of its parent and lets its children inherit it.
   */
  public static void inheritBackground(Composite composite)
  {
    Composite parent = composite.getParent();
    if (parent != null)
    {
      composite.setBackground(parent.getBackground());
    }
    composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
  }
}
