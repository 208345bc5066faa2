/*
 * Server half of a combo box that adds a mandatory flag to ULCComboBox. The flag is handled as in
 * the check box: it is sent on each setMandatory call and again in uploadStateUI.
 */
package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;

import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.ULCComboBox;

import java.util.List;

/**
 * Server half of the rich dialog combo box (client: UIYComboBox).
 * It may be mandatory: then an entry must be selected.
 */
public class ULCYComboBox extends ULCComboBox implements IMandatoryable
{
  private static final long serialVersionUID = 1L;

  private boolean fMandatory;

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

  public ULCYComboBox(List<?> items)
  {
    // The list is copied into an array for the superclass. A null list throws NullPointerException
    // here, before the superclass is reached.
    super(items.toArray());
  }

  @Override
  public boolean isMandatory()
  {
    return fMandatory;
  }

  @Override
  public void setMandatory(boolean mandatory)
  {
    // Read before the assignment so that setStateUI gets the previous value.
    boolean old = fMandatory;
    fMandatory = mandatory;
    setStateUI("mandatory", old, mandatory);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("mandatory", fMandatory);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYComboBox";
  }
}
