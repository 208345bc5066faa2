/*
 * Creates an entity class in a given project. It first looks up that project's data class manager,
 * then creates the entity under a fully qualified id. A database table name is set only when one
 * is supplied, and the entity is then saved. The namespace and name constructor builds the id by
 * joining its two parts with a dot.
 */
package ch.veltavan.ivy.scripting.dataclass.resource;

import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class EntityDataClassCreate extends AbstractResourceDataModelCreator<IEntityClass>
{
  private final IDataClassManager dataclassManager;
  private final IProject targetProject;
  private final String dataclassId;
  private final String databaseTableName;

  public EntityDataClassCreate(IDataClassManager dataclassManager,
                               IProject targetProject,
                               String dataclassNamespace,
                               String dataclassName,
                               String databaseTableName)
  {
    // Joins the two parts with a dot: "com.acme" and "Order" give "com.acme.Order".
    this(dataclassManager, targetProject, dataclassNamespace + "." + dataclassName, databaseTableName);
  }
  
  public EntityDataClassCreate(IDataClassManager dataclassManager,
                               IProject targetProject,
                               String dataclassId,
                               String databaseTableName)
  {
   this.dataclassManager = dataclassManager;
    this.targetProject = targetProject;
    this.dataclassId = dataclassId;
    this.databaseTableName = databaseTableName;
  }

  @Override
  protected IEntityClass createModelInternal()
  {
    // Entities are created through the manager that belongs to the target project, not through the
    // global manager.
    IProjectDataClassManager projectDataclassManager = dataclassManager.getProjectDataModelFor(targetProject);
    IEntityClass entityClass = projectDataclassManager.createEntityClass(dataclassId);
    // A null or empty table name leaves the table name the entity was created with.
    if (!StringUtils.isEmpty(databaseTableName))
    {
      entityClass.setDatabaseTableName(databaseTableName);
    }
    // Saved after the table name is set, so the saved entity includes it.
    entityClass.save();
    return entityClass;
  }
}
