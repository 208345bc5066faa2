package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCScrollPane;

/**
 * Server half of the rich dialog scroll pane (client: UIYScrollPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYScrollPane extends ULCScrollPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYScrollPane()
  {
    super();
  }

  public ULCYScrollPane(ULCComponent view)
  {
    super(view);
  }

  public ULCYScrollPane(int verticalScrollBarPolicy, int horizontalScrollBarPolicy)
  {
    this(null, verticalScrollBarPolicy, horizontalScrollBarPolicy);
  }

  public ULCYScrollPane(ULCComponent view, int verticalScrollBarPolicy, int horizontalScrollBarPolicy)
  {
    super(view);
    setVerticalScrollBarPolicy(verticalScrollBarPolicy);
    setHorizontalScrollBarPolicy(horizontalScrollBarPolicy);
  }

  /**
   * The client half gets the container context, which ties it to the dialog's validator.
   */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    createStateUI(new Object[] {getContainerContext()});
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYScrollPane";
  }
}
