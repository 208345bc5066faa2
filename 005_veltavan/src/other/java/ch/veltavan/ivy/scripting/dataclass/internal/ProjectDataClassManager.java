/*
 * Manages one project's data class files under the root "dataclass" folder, turning a dotted class
 * name into a ".d.json" file path and building or loading DataClass objects for it. Creation
 * validates the name, resolves the resource and hands off to the base class, which calls back into
 * createNewDataModel. Lookups resolve the same path and load the file only when it exists.
 * findDataClass searches this project first and then the managers of required projects. initialize
 * creates the source folder and the generated-sources folder.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.Objects;

public class ProjectDataClassManager extends AbstractProjectResourceDataModel<IDataClass> implements IProjectDataClassManager
{
  ProjectDataClassManager(DataClassManager provider, ProjectModel project)
  {
    super(provider, project);
  }

  @Override
  protected IDataClass createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // Creation never overwrites: an existing file is rejected before any DataClass is built.
    if(storage.exists())
    {
      throw new ResourceDataModelException("Dataclass already exists");
    }
    // Only a Boolean first extra parameter selects the flag constructor; a missing, empty or
    // non-Boolean argument falls back to the two-argument constructor.
    if(additionalCreationParameter != null && additionalCreationParameter.length > 0 && additionalCreationParameter[0] instanceof Boolean)
    {
      return new DataClass(storage, (DataClassManager) getProvider(), (boolean) additionalCreationParameter[0]);
    }
    return new DataClass(storage, (DataClassManager) getProvider());
  }

  @Override
  protected Resource createNewResourceFor(FolderResource folder, String name)
  {
    // Each dot becomes a folder separator, so "a.b.Person" maps to "a/b/Person.d.json" inside the
    // given folder.
    name = name.replace(".", "/") + getResourceFileExtension();
    return folder.file(name);
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".d.json";
  }

  @Override
  protected IDataClass readDataModelFor(IDataModelStorage storage)
  {
    if (storage == null)
    {
      return null;
    }
    // Resources in the folder that are not data class files yield null instead of a model.
    if (!DataClassFileExtensions.isDataClass(storage.resource()))
    {
      return null;
    }
    DataClass dataclass = new DataClass(storage, (DataClassManager) getProvider());
    // The new DataClass is refreshed before it is returned, so callers get it loaded from storage.
    dataclass.refresh();
    return dataclass;
  }

  @Override
  public void initialize()
  {
    RootFolder root = project().fs().root();
    root.folder("dataclass").create();
    root.folder("target/generated-sources/ivy-dataclass").create();
  }

  @Override
  public IDataClass createDataClass(String name)
  {
    return createDataClassInternal(name, false);
  }
  
  @Override
  public IEntityClass createEntityClass(String name)
  {
    // Passing true makes createNewDataModel use the three-argument DataClass constructor; the
    // result is cast to IEntityClass here.
    return (IEntityClass)createDataClassInternal(name, true);
  }

  private IDataClass createDataClassInternal(String fullyQualifiedName, boolean asEntityDataClass)
  {
    // The name is checked against the strict Java class name format before any folder or file is
    // resolved.
    CommonFormats.JAVA_CLASSNAME_STRICT.check(fullyQualifiedName);
    FolderResource folder = project().fs().root().folder("dataclass");
    return createNewDataModelFor(folder, fullyQualifiedName, asEntityDataClass);
  }

  @Override
  public IDataClass getDataClass(String name)
  {
    FolderResource container = project().fs().root().folder("dataclass");
    // The path is built exactly as on creation, so a class is found under the same name it was
    // created with.
    var dataClassResource = createNewResourceFor(container, name);
    if (dataClassResource.exists())
    {
      return getDataClass(dataClassResource);
    }
    return null;
  }

  @Override
  public IDataClass findDataClass(String name)
  {
    var dataClass = getDataClass(name);
    if (dataClass != null)
    {
      return dataClass;
    }
    // Only reached when this project has no such file; if several required projects define the
    // name, findAny may return any one of them.
    var found = getAllRequiredProjectModelProviders()
       .map(mgr -> ((IProjectDataClassManager) mgr).getDataClass(name))
       .filter(Objects::nonNull)
       .findAny();

    return found.orElse(null);
  }

  @Override
  public IDataClass getDataClass(Resource resource)
  {
    return getDataModelFor(resource);
  }
}
