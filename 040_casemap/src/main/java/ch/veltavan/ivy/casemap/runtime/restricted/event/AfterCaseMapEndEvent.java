package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

/**
 * Called directly after the last stage has ended.
 */
public class AfterCaseMapEndEvent extends CaseMapRuntimeEvent {

  /**
   * Carries only the case map; the base class stamps the creation time.
   */
  public AfterCaseMapEndEvent(ICaseMap caseMap) {
    super(caseMap);
  }

}
