package ch.veltavan.ivy.casemap.viewer.api;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.viewer.api.impl.CaseMapViewerImpl;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.start.ICaseMapWebStartable;

import java.util.UUID;

/**
 * API to interact with the Ivy Case Map Viewer.
 */
public interface CaseMapViewer {

  /**
   * Creates a viewer from a case map
   * 
   * @param caseMap the case map to view
   * @return the viewer
   */
  static CaseMapViewer of(ICaseMap caseMap) {
    // Uses the case map's own version and uuid, so it matches the pmv and uuid overload.
    return of(caseMap.getProcessModelVersion(), caseMap.getUuid());
  }

  /**
   * Creates a viewer from a given process model version and case map uuid
   * 
   * @param pmv the pmv of the case map to view
   * @param caseMapUuid the uuid of the case map to view
   * @return the viewer
   */
  static CaseMapViewer of(IProcessModelVersion pmv, UUID caseMapUuid) {
    return new CaseMapViewerImpl(pmv, caseMapUuid);
  }

  /**
   * Creates a viewer for the case map of a case
   * 
   * @param businessCase the case to view
   * @return the viewer
   * @throws IllegalArgumentException if there is no case map
   */
  static CaseMapViewer of(IBusinessCase businessCase) {
    // A null result means the case has no case map; this overload throws instead of returning a
    // viewer.
    ICaseMap caseMap = ICaseMapService.current().find().byBusinessCase(businessCase);
    if (caseMap == null) {
      throw new IllegalArgumentException("The business case does not include a case map.");
    }
    return CaseMapViewer.of(caseMap);
  }

  /**
   * Creates a viewer for a case map startable
   *
   * @param startable the startable to view
   * @return the viewer
   */
  static CaseMapViewer of(ICaseMapWebStartable startable) {
    // The startable is reduced to the same version and uuid pair.
    return of(startable.pmv(), startable.uuid());
  }

  /**
   * Returns a builder for the link that opens this viewer.
   */
  CaseMapViewerUrlBuilder url();
}
