package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;

import com.solvozo.base.application.ULCButtonGroup;

/**
 * Server half of the rich dialog button group (client: UIYButtonGroup). It may be mandatory: then
 * one of its buttons must be selected.
 */
public class ULCYButtonGroup extends ULCButtonGroup implements IMandatoryable
{
  private static final long serialVersionUID = 1L;

  private boolean fMandatory;

  public ULCYButtonGroup()
  {
    super();
  }

  @Override
  public boolean isMandatory()
  {
    return fMandatory;
  }

  @Override
  public void setMandatory(boolean mandatory)
  {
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
    return "ch.veltavan.ivy.ulc.client.UIYButtonGroup";
  }
}
