/*
 * Server half of a check box that adds a mandatory flag to ULCCheckBox. The constructors only
 * forward to the superclass. setMandatory stores the flag and sends each change to the client
 * half, and uploadStateUI sends the current value when that half is set up.
 */
package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCCheckBox;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of the rich dialog check box (client: UIYCheckBox).
 * It may be mandatory: then it must be selected.
 */
public class ULCYCheckBox extends ULCCheckBox implements IMandatoryable
{
  private static final long serialVersionUID = 1L;

  private boolean fMandatory;

  public ULCYCheckBox()
  {
    super();
  }

  public ULCYCheckBox(IAction action)
  {
    super(action);
  }

  public ULCYCheckBox(ULCIcon icon)
  {
    super(icon);
  }

  public ULCYCheckBox(ULCIcon icon, boolean selected)
  {
    super(icon, selected);
  }

  public ULCYCheckBox(String text)
  {
    super(text);
  }

  public ULCYCheckBox(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCYCheckBox(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCYCheckBox(String text, boolean selected)
  {
    super(text, selected);
  }

  @Override
  public boolean isMandatory()
  {
    return fMandatory;
  }

  @Override
  public void setMandatory(boolean mandatory)
  {
    // The old value is read before the field is overwritten, because setStateUI gets both the
    // previous and the new flag.
    boolean old = fMandatory;
    fMandatory = mandatory;
    setStateUI("mandatory", old, mandatory);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    // A newly created client half gets the flag even if setMandatory was never called; the value
    // is then false.
    setStateUI("mandatory", fMandatory);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYCheckBox";
  }
}
