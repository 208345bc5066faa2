/*
 * An enabling source that is also validatable, letting callers register and unregister
 * UIYValidator targets on it.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidatableInternal;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;

import com.solvozo.base.client.util.IEnablingSource;

public interface IValidationEnablingSource extends IValidatableInternal, IEnablingSource
{
  public void addValidationTarget(UIYValidator widget);

  public void removeValidationTarget(UIYValidator uiYValidator);
}
