package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.util.io.resource.Resource;

/**
 * Interface of managing the data models of IvyScript Data Classes, created by a user This interface provides the functionality to manage
 * the data models of the data classes like creating, removing, searching of DataModels
 */
public interface IProjectDataClassManager extends IProjectResourceDataModel<IDataClass>
{

  /**
   * Searches for a data class with the given name and creates the corresponding model instance.<br>
   * Note: the possible namespace of the given name is relative to the root java package.
   * @param name full name of the data class (e.g. Data2 or org.project.Data)
   * @return The found data class object
   */
  public IDataClass getDataClass(String name);

  /**
   * Gets the DataClass defined by the given resource.
   * @param resource - the resource to check for a data class.
   * @return the model instance of the given data class or <code>null</code> if the given resource does not denote a data class resource
   */
  public IDataClass getDataClass(Resource resource);

  /**
   * Finds a data class with the given name.<br>
   * Note: the possible namespace of the given name is relative to the root java package.
   * @param name full name of the data class (e.g. Data2 or org.project.Data)
   * @return model instance of the data class with the given name; <code>null</code> if there is no such data class
   */
  public IDataClass findDataClass(String name);

  /**
   * Creates the IvyScript data class file with the given name.
   * @param name name of the new data class
   * @return the created data class
   */
  public IDataClass createDataClass(String name);

  /**
   * Creates the IvyScript entity class file with the given name.<br>
   * Adds default properties e.g. The entity annotation.
   * @param name name of the new entity
   * @return the created entity class
   */
  public IEntityClass createEntityClass(String name);

  /**
   * @return The data class manager responsible for the given project
   */
  static IProjectDataClassManager of(ProjectModel project)
  {
    // Goes through the global manager, so each project's manager comes from the same injector as
    // IDataClassManager.instance().
    return IDataClassManager.instance().getProjectDataModelFor(project);
  }

}
