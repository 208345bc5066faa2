package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCTabbedPane;

/**
 * Server half of the tabbed pane of the widget library (client: UIVTabbedPane).
 */
public class ULCVTabbedPane extends ULCTabbedPane
{
  private static final long serialVersionUID = 1L;

  public ULCVTabbedPane()
  {
    super();
  }

  public ULCVTabbedPane(int tabPlacement)
  {
    super(tabPlacement);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ulc.vwidget.client.UIVTabbedPane";
  }
}
