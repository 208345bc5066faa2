package ch.veltavan.ivy.ulc.server;

/**
 * Server half of the rich dialog error header (client: UIYErrorHeader): a collapsible pane that
 * shows the input errors of the container it observes.
 */
public abstract class ULCYErrorHeader extends ULCYCollapsiblePane
{
  private static final long serialVersionUID = 1L;

  public ULCYErrorHeader()
  {
    super();
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYErrorHeader";
  }
}
