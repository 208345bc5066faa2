/*
 * Transfer object for a case map. processModelName holds the project id, immutable holds the map's
 * flag, and model holds the map's model as a string produced by CaseMapModelToJsonUiConverter. The
 * no-argument constructor and setters let it be filled from a request body, as PUT does; the
 * ICaseMap constructor fills it for responses.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.service;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.uibackend.restricted.service.CaseMapModelToJsonUiConverter;

public class CaseMapModelRestServiceModel
{
  private String processModelName;
  private boolean immutable;
  private String model;

  public CaseMapModelRestServiceModel()
  {

  }

  public CaseMapModelRestServiceModel(ICaseMap caseMap)
  {
    processModelName = caseMap.project().id();
    immutable = caseMap.isImmutable();
    model = CaseMapModelToJsonUiConverter.toJson(caseMap.getModel());
  }

  public String getProcessModelName()
  {
    return processModelName;
  }

  public void setProcessModelName(String processModelName)
  {
    this.processModelName = processModelName;
  }

  public boolean isImmutable()
  {
    return immutable;
  }

  public void setImmutable(boolean immutable)
  {
    this.immutable = immutable;
  }

  public String getModel()
  {
    return model;
  }

  public void setModel(String model)
  {
    this.model = model;
  }
}
