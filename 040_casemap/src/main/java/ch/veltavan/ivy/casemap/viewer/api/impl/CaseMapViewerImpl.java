/*
 * Holds a process model version and a case map UUID and hands both to a new URL builder on each
 * url() call.
 */
package ch.veltavan.ivy.casemap.viewer.api.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.viewer.api.CaseMapViewer;
import ch.veltavan.ivy.casemap.viewer.api.CaseMapViewerUrlBuilder;

import java.util.UUID;

/**
 * Implementation for CaseMapViewer.
 *
 */
public class CaseMapViewerImpl implements CaseMapViewer {

  private final IProcessModelVersion pmv;
  private final UUID caseMapUuid;

  /**
   * No null checks here; a null pmv or UUID fails only when url() builds the link.
   */
  public CaseMapViewerImpl(IProcessModelVersion pmv, UUID caseMapUuid) {
    this.pmv = pmv;
    this.caseMapUuid = caseMapUuid;
  }

  @Override
  public CaseMapViewerUrlBuilder url() {
    // A fresh builder per call keeps mode changes on one builder out of another.
    return new CaseMapViewerUrlBuilderImpl(pmv, caseMapUuid);
  }
}
