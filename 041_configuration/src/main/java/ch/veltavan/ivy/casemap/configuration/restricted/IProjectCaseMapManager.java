package ch.veltavan.ivy.casemap.configuration.restricted;

import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Optional;
import java.util.UUID;

/**
 * @see IProjectResourceDataModel
 */
public interface IProjectCaseMapManager extends IProjectResourceDataModel<ICaseMap>
{
  /**
   * Create a Case Map in its Project Manager.
   * 
   * @param caseMapFileName
   * @return the created Case Map.
   */
  ICaseMap create(CaseMapFilename caseMapFileName);

  /**
   * Get a Case Map by its {@link CaseMapFilename}.
   * 
   * @param caseMapFilename
   * @return the Optional of Case Map.
   */
  Optional<ICaseMap> get(CaseMapFilename caseMapFilename);

  /**
   * Get a Case Map by its {@link UUID}.
   * 
   * @param caseMapUuid UUID to get the Case Map.
   * @return Optional of Case Map.
   */
  Optional<ICaseMap> get(UUID caseMapUuid);

  /**
   * Get Project Manager of the {@link ch.veltavan.ivy.project.model.Project} from its
   * {@link ICaseMapRdmManager}.
   * 
   * @param project
   * @return the Case Map manager of the project.
   */
  static IProjectCaseMapManager of(Project project)
  {
    // Resolves the manager through the global injector on every call; nothing is cached here. The
    // returned manager belongs to the given project.
    return ICaseMapRdmManager.instance().getProjectDataModelFor(project);
  }
}
