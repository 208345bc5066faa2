package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * Merge for Exclusive.
 */
public interface Alternative extends Gateway, Tagable
{
  
}
