package ch.veltavan.ulc.vwidget.client;

import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * The Swing container of the task panes of a rich dialog: it shows them one below the other.
 */
public class VTaskPaneContainer extends JXTaskPaneContainer
{
  private static final long serialVersionUID = 1L;
}
