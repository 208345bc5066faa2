package ch.veltavan.ulc.vwidget.client;

import org.jdesktop.swingx.MultiSplitLayout;

/**
 * The layout of the multi split panes of the widget library: the rows, columns and leaves of the
 * SwingX multi split layout (its model types are those of {@link MultiSplitLayout}).
 */
public class MultiSplitLayoutPatched extends MultiSplitLayout
{
  private static final long serialVersionUID = 1L;

  public MultiSplitLayoutPatched()
  {
    super();
  }
}
