package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidator;
import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.client.validation.UIYTemporaryValidator;

/**
 * The temporary container context. Returns temporary validator for back compatibility.
 * 
 */
public class UIYTemporaryRichContainerContext implements IYContainerContext {

  /** The temporary validator. */
  private UIYTemporaryValidator fTemp;

  /**
   * Returns a temporary validator.
   * 
   * @return a temporary validator.
   */

  @Override
  public IValidator getValidator() {
    // Created lazily once; later calls return the same instance.
    if (fTemp == null) {
      fTemp = new UIYTemporaryValidator();
    }

    return fTemp;
  }

  @Override
  public IValidatorManager getValidatorManager() {
    // No manager is available; callers must handle null.
    return null;
  }

}
