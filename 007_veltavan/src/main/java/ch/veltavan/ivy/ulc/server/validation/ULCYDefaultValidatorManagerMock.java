package ch.veltavan.ivy.ulc.server.validation;

import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

/**
 * Validator manager that reports no errors (client: UIYDefaultValidatorManagerMock), for dialogs
 * built outside a rich dialog request, e.g. in tests or in the visual editor.
 */
public class ULCYDefaultValidatorManagerMock extends ULCAbstractErrorManager implements IValidatorManager
{
  private static final long serialVersionUID = 1L;

  protected ULCYDefaultValidatorManagerMock()
  {
    super();
  }

  public static ULCYDefaultValidatorManagerMock createValidationManagerMock()
  {
    return new ULCYDefaultValidatorManagerMock();
  }

  @Override
  public ULCAbstractErrorManager getULCErrorManager()
  {
    return this;
  }

  /**
   * Observes nothing: this manager reports no errors.
   */
  @Override
  public void observe(IMandatoryable element)
  {
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.validation.UIYDefaultValidatorManagerMock";
  }
}
