package ch.veltavan.ulc.vwidget.client;

import org.jdesktop.swingx.JXMultiSplitPane;

/**
 * The Swing multi split pane of the widget library, laid out by a {@link MultiSplitLayoutPatched}.
 */
public class JXMultiSplitPanePatched extends JXMultiSplitPane
{
  private static final long serialVersionUID = 1L;

  public JXMultiSplitPanePatched()
  {
    super(new MultiSplitLayoutPatched());
  }
}
