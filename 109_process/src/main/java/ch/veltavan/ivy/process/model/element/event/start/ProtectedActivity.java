package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * Activity counterpart of ProtectedStart, using AccessPermissions instead of
 * StartAccessPermissions.
 */
public interface ProtectedActivity extends Activity, SearchableFeature {

  /**
   * @return returns the required roles to access the BPMActivity
   */
  AccessPermissions getRequiredPermissions();

  /**
   * @param requiredPermissions
   */
  void setRequiredPermissions(AccessPermissions requiredPermissions);
}
