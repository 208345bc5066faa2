/*
 * Searchable capability that holds an intermediate event's id as an IvyScript expression, read and
 * replaced through a getter and setter pair.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

public interface IntermediateIdentified extends SearchableFeature
{
  IvyScriptExpression getEventId();

  void setEventId(IvyScriptExpression condition);
}
