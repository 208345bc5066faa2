/*
 * Searchable capability that holds an intermediate event's timeout. IntermediateEventTimeout is
 * immutable, so changing a timeout means building a new value and passing it to setTimeout.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;

public interface IntermediateTimeout extends SearchableFeature
{
  IntermediateEventTimeout getTimeout();

  void setTimeout(IntermediateEventTimeout timeout);
}
