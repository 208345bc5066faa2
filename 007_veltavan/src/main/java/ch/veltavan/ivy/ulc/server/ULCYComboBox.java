package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.ULCComboBox;

/**
 * Server half of the rich dialog combo box (client: UIYComboBox).
 */
public class ULCYComboBox extends ULCComboBox
{
  private static final long serialVersionUID = 1L;

  public ULCYComboBox()
  {
    super();
  }

  public ULCYComboBox(IComboBoxModel model)
  {
    super(model);
  }

  public ULCYComboBox(Object[] items)
  {
    super(items);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYComboBox";
  }
}
