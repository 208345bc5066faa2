package ch.veltavan.ivy.casemap.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.configuration.internal.CaseMapRdmManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ImplementedBy;

import java.util.UUID;

/**
 * Manager of all Case Maps in a project. This class is also a guice injection key, default implementation
 * is {@link CaseMapRdmManager}.
 *
 */
@ImplementedBy(CaseMapRdmManager.class)
public interface ICaseMapRdmManager extends IResourceDataModelProvider<IProjectCaseMapManager, ICaseMap>
{
  /**
   * Get instance of the case map application manager.
   * 
   * @return instance
   */
  static ICaseMapRdmManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(ICaseMapRdmManager.class);
  }

  /**
   * Returns null instead of throwing when the string is not a valid UUID, when reading the data
   * models fails, or when no Case Map has that UUID. The first match wins.
   */
  default ICaseMap getCaseMap(String uuid)
  {
    try
    {
      var caseMapUuid = UUID.fromString(uuid);
      ReadResult<ICaseMap> caseMaps = getDataModels();
      ICaseMap casemap = null;
      for (var caseMap : caseMaps.getModels())
      {
        if (caseMap.getModel().getUuid().equals(caseMapUuid))
        {
          casemap = caseMap;
          break;
        }
      }
      return casemap;
    }
    catch (ResourceDataModelException|IllegalArgumentException ex)
    {
      return null;
    }
  }

}
