/*
 * Searchable capability for a start event guarded by StartAccessPermissions. RequestStart and
 * WebserviceStart both extend it.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;

public interface ProtectedStart extends StartEvent, SearchableFeature
{
  StartAccessPermissions getRequiredPermissions();

  void setRequiredPermissions(StartAccessPermissions permissions);
}
