package ch.veltavan.ivy.ulc.server.validation;

import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Server half of the validator manager of a rich dialog (client:
 * UIYDefaultRichDialogValidatorManager), which shows the input errors of the dialog's widgets.
 */
public class ULCYDefaultValidatorManager extends ULCAbstractErrorManager implements IValidatorManager
{
  private static final long serialVersionUID = 1L;

  private boolean fBackgroundFeedback;
  private boolean fShowHighLightColorWhenDisabled;
  /**
   * The mandatory elements of the dialog, in the order they were added to it.
   */
  private final List<IMandatoryable> fObserved = new ArrayList<>();

  protected ULCYDefaultValidatorManager()
  {
    super();
  }

  /**
   * @return a new validator manager with the settings of the advisor
   */
  public static ULCYDefaultValidatorManager createValidationManager(ValidationManagerAdvisor advisor)
  {
    ULCYDefaultValidatorManager manager = new ULCYDefaultValidatorManager();
    manager.fBackgroundFeedback = advisor.isBackgroundFeedback();
    manager.fShowHighLightColorWhenDisabled = advisor.isShowHighLightColorWhenDisabled();
    return manager;
  }

  @Override
  public ULCAbstractErrorManager getULCErrorManager()
  {
    return this;
  }

  /**
   * An element observed twice is kept once.
   */
  @Override
  public void observe(IMandatoryable element)
  {
    if (!fObserved.contains(element))
    {
      fObserved.add(element);
    }
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("backgroundFeedback", fBackgroundFeedback);
    setStateUI("showHighLightColorWhenDisabled", fShowHighLightColorWhenDisabled);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.validation.UIYDefaultRichDialogValidatorManager";
  }
}
