package ch.veltavan.ivy.ulc.server;

import com.valnevo.ulc.community.ulcswingx.server.ULCXTaskPane;

/**
 * A task pane of a rich dialog (client: UITaskPane2): a pane with a title that can be collapsed.
 */
public class ULCXTaskPane2 extends ULCXTaskPane
{
  private static final long serialVersionUID = 1L;

  public ULCXTaskPane2()
  {
    super();
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UITaskPane2";
  }
}
