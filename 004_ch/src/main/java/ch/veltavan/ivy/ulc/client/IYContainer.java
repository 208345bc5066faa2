/*
 * Container contract: an enabling, validatable component that exposes its container context.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidatableInternal;

import com.solvozo.base.client.util.IEnablingSource;

public interface IYContainer extends IEnablingSource, IValidatableInternal
{
  public IYContainerContext getContainerContext();
}
