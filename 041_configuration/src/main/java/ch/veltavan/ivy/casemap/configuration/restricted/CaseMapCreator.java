/*
 * Creates a new case map for a given filename through the project's case map manager and saves it
 * before handing it back, so the creator returns a model that is already persisted.
 */
package ch.veltavan.ivy.casemap.configuration.restricted;

import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;

/**
 * Creator to create new Case Map in the project.
 *
 */
public class CaseMapCreator extends AbstractResourceDataModelCreator<ICaseMap>
{
  private final IProjectCaseMapManager projectManager;
  private final CaseMapFilename caseMapFilename;
  
  public CaseMapCreator(IProjectCaseMapManager projectDataClassManager, CaseMapFilename caseMapFilename)
  {
    this.projectManager = projectDataClassManager;
    this.caseMapFilename = caseMapFilename;
  }

  @Override
  protected ICaseMap createModelInternal()
  {
    var caseMap = projectManager.create(caseMapFilename);
    // Saving here means no caller has to remember a separate save after creation.
    caseMap.save();
    return caseMap;
  }
}
