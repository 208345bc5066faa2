/*
 * Searchable capability for an activity that needs access permissions. Unlike ProtectedStart, it
 * uses plain AccessPermissions rather than StartAccessPermissions.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;

public interface ProtectedActivity extends Activity, SearchableFeature
{
  AccessPermissions getRequiredPermissions();

  void setRequiredPermissions(AccessPermissions accessPermissions);
}
