/*
 * Shared lookup for the case map model resources. It resolves the process model version by name in
 * the current application, asks the injected rdm manager for that version's case map manager, and
 * wraps the map found by uuid. An empty result means the version or the map is missing.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;

import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

public class CaseMapModelRestServiceResourceBase
{
  static final String MODEL_RESOURCE_PATH = "internal/casemapui/{pmv}/{caseMapUuid}/model";

  @Inject
  ICaseMapRdmManager rdmManager;

  protected Optional<CaseMapModelRestServiceModel> getCaseMapRestServiceModel(String pmvName, String caseMapUuid)
  {
    IProcessModelVersion pmv =  IApplication.current().findProcessModelVersion(pmvName);
    if (pmv == null)
    {
      return Optional.empty();
    }
    IProjectCaseMapManager mapManager = rdmManager.getProjectDataModelFor(pmv);
    // UUID.fromString throws IllegalArgumentException for a malformed id rather than leading to an
    // empty result.
    Optional<ICaseMap> caseMap = mapManager.get(UUID.fromString(caseMapUuid));
    if (caseMap.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(new CaseMapModelRestServiceModel(caseMap.get()));
  }
}
