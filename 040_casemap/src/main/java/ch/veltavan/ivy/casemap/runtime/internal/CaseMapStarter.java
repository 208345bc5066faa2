/*
 * Collects start parameters in a mutable map, then hands the case map and that map to
 * CaseMapApplicationService.triggerCaseMap and wraps the returned task in a CaseMapStartResult.
 */
package ch.veltavan.ivy.casemap.runtime.internal;

import ch.veltavan.ivy.casemap.runtime.CaseMapStartResult;
import ch.veltavan.ivy.casemap.runtime.ICaseMapStarter;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.service.restricted.CaseMapApplicationService;
import ch.veltavan.ivy.workflow.ITask;

import java.util.HashMap;
import java.util.Map;

public class CaseMapStarter implements ICaseMapStarter {

  private final ICaseMap caseMap;
  private final Map<String, Object> params = new HashMap<>();

  public CaseMapStarter(ICaseMap caseMap) {
    this.caseMap = caseMap;
  }

  @Override
  public ICaseMapStarter params(Map<String, Object> parameters) {
    // A later value for the same key overwrites an earlier one, whether it comes from params or
    // param. The same map is passed again if trigger is called more than once.
    params.putAll(parameters);
    return this;
  }

  @Override
  public ICaseMapStarter param(String key, Object value) {
    params.put(key, value);
    return this;
  }

  @Override
  public CaseMapStartResult trigger() {
    ITask task = CaseMapApplicationService.triggerCaseMap(caseMap, params);
    return new CaseMapStartResult(task);
  }

}
