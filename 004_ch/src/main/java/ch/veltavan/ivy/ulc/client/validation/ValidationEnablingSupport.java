package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.client.IValidationEnablingSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Support class for ivy specific components which are not mandatory but
 * notify their validators of their own validity.
 */
public class ValidationEnablingSupport
{
  /**
   * A plain list: a validator added twice is notified twice, and remove drops one occurrence.
   */
  private List<UIYValidator> fTargets = new ArrayList<UIYValidator>();
  private IValidationEnablingSource fSource;

  public ValidationEnablingSupport(IValidationEnablingSource component)
  {
    this.fSource = component;
  }
  public void addValidationTarget(UIYValidator target)
  {
    this.fTargets.add(target);
  }

  public void removeValidationTarget(UIYValidator target)
  {
    this.fTargets.remove(target);
  }

  public void enableListeners()
  {
    // Read once, so every validator receives the same value.
    boolean state = this.fSource.isValid();
    for(UIYValidator validator : this.fTargets)
    {
      validator.setEnabled(state);
    }
  }
}
