/*
 * Supplies data class models for projects. Each project gets a ProjectDataClassManager bound to
 * this provider. The data class resources of a project are the files under its dataclass and
 * dialog folders that DataClassFileExtensions recognizes. The Singleton annotation makes the
 * injector share one instance across all projects.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.stream.Stream;

@Singleton
public class DataClassManager extends AbstractResourceDataModelProvider<IProjectDataClassManager, IDataClass> implements IDataClassManager
{

  public DataClassManager()
  {
  }

  @Override
  protected IProjectDataClassManager createProjectDataModel(ProjectModel project)
  {
    return new ProjectDataClassManager(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    FolderResource folderProcess = projectRoot.folder("dataclass");
    FolderResource folderHD = projectRoot.folder("dialog");
    // Files from dataclass come before those from dialog. The cast widens each element so the
    // result is a List of Resource.
    return Stream.concat(folderProcess.allFiles(), folderHD.allFiles())
            .filter(DataClassFileExtensions::isDataClass)
            .map(r -> (Resource) r)
            .toList();
  }
}
