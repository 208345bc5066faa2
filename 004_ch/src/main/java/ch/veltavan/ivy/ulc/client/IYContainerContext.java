/*
 * A pair of getters giving a container its validator and its validator manager.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidator;
import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;

/**
 * Provides everything a container needs.
 */
public interface IYContainerContext
{
  public IValidator getValidator();

  public IValidatorManager getValidatorManager();

}
