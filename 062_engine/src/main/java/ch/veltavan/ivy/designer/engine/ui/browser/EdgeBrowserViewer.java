package ch.veltavan.ivy.designer.engine.ui.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.BrowserViewer;

/**
 * The workbench browser viewer (tool bar, location bar, history), whose embedded browser is Edge on
 * Windows instead of Internet Explorer. On other platforms it is the plain viewer.
 */
@SuppressWarnings("restriction")
public class EdgeBrowserViewer extends BrowserViewer
{
  private static final String DEFAULT_BROWSER_TYPE = "org.eclipse.swt.browser.DefaultType";

  /**
   * @param style {@link BrowserViewer#BUTTON_BAR} and/or {@link BrowserViewer#LOCATION_BAR}
   */
  public EdgeBrowserViewer(Composite parent, int style)
  {
    super(parent, preferEdge(style));
  }

  /**
   * The viewer creates its browser with the default type, so Edge is made the default type before
   * that, unless the user chose a default type himself. SWT reads it when it creates its first
   * browser.
   */
  private static int preferEdge(int style)
  {
    if ("win32".equals(SWT.getPlatform()) && System.getProperty(DEFAULT_BROWSER_TYPE) == null)
    {
      System.setProperty(DEFAULT_BROWSER_TYPE, "edge");
    }
    return style;
  }
}
