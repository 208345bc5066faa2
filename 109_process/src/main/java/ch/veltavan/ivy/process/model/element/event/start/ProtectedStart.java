package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * {@link StartEvent} which can be protected by permissions
 */
public interface ProtectedStart extends StartEvent, SearchableFeature {

  /**
   * @return returns the required roles to access the BPMStart
   */
  StartAccessPermissions getRequiredPermissions();

  /**
   * Sets the roles required to access the BPMStart.
   * 
   * @param accessPermissions
   */
  void setRequiredPermissions(StartAccessPermissions accessPermissions);
}
