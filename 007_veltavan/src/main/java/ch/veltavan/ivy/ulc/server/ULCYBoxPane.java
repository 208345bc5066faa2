package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.ULCGridBagLayoutPane;

/**
 * Server half of the rich dialog box pane (client: UIYBoxPane, a grid bag layout pane): it places
 * its components in one column (vertical) or one row, aligned and with spacing between them. Its
 * input widgets are validated together: subclasses give the container context that ties it to the
 * dialog's validator.
 */
public abstract class ULCYBoxPane extends ULCGridBagLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  private final boolean fVertical;
  private final int fHorizontalAlignment;
  private final int fVerticalAlignment;
  private final int fHorizontalSpacing;
  private final int fVerticalSpacing;

  public ULCYBoxPane()
  {
    this(true);
  }

  public ULCYBoxPane(boolean vertical)
  {
    this(vertical, IDefaults.TOP);
  }

  public ULCYBoxPane(boolean vertical, int verticalAlignment)
  {
    this(vertical, IDefaults.LEFT, verticalAlignment, 0, 0);
  }

  public ULCYBoxPane(int horizontalAlignment, int verticalAlignment)
  {
    this(horizontalAlignment, verticalAlignment, 0, 0);
  }

  public ULCYBoxPane(int horizontalAlignment, int verticalAlignment, int horizontalSpacing, int verticalSpacing)
  {
    this(true, horizontalAlignment, verticalAlignment, horizontalSpacing, verticalSpacing);
  }

  private ULCYBoxPane(boolean vertical, int horizontalAlignment, int verticalAlignment, int horizontalSpacing,
          int verticalSpacing)
  {
    super();
    fVertical = vertical;
    fHorizontalAlignment = horizontalAlignment;
    fVerticalAlignment = verticalAlignment;
    fHorizontalSpacing = horizontalSpacing;
    fVerticalSpacing = verticalSpacing;
  }

  /**
   * The client half gets the container context, which ties it to the dialog's validator.
   */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    createStateUI(new Object[] {getContainerContext()});
    setStateUI("vertical", fVertical);
    setStateUI("horizontalAlignment", fHorizontalAlignment);
    setStateUI("verticalAlignment", fVerticalAlignment);
    setStateUI("horizontalSpacing", fHorizontalSpacing);
    setStateUI("verticalSpacing", fVerticalSpacing);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYBoxPane";
  }
}
