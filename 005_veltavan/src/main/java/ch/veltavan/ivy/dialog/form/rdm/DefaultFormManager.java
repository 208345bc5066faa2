/*
 * Recognizes dialog form files in a project and creates the per-project form model for each
 * process model version. A resource counts as a form when it is a file under the project's
 * top-level "dialog" folder and its name ends with ".f.json". isDataModelResource applies this
 * rule to Eclipse resources, and dataModelResource applies it to a FolderResource tree. The
 * singleton is registered through the provider manager passed to its base class and is marked to
 * start after that manager.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class DefaultFormManager extends AbstractResourceDataModelProvider<ProjectFormManager, JsonForm> implements FormManager
{
  /**
   * Suffix identifying form files, also used as the resource extension by DefaultProjectFormManager.
   */
  public static final String JSON_EXT = ".f.json";

  @Inject
  public DefaultFormManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "Form");
  }

  /**
   * Same rule as {@link #dataModelResource(FolderResource)}: a file in the project's "dialog"
   * folder whose name ends with the form suffix.
   */
  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Only the first segment of the project-relative path is checked, so "dialog/a/x.f.json"
    // matches at any depth but "src/dialog/x.f.json" does not. The FILE type check excludes
    // folders that happen to end with the suffix.
    return resource != null && resource.getType() == IResource.FILE && resource.getName().endsWith(JSON_EXT)
            && "dialog".equals(resource.getProjectRelativePath().segment(0));
  }

  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    var folder = projectRoot.folder("dialog");
    // Only files whose names end with the suffix are kept, and the cast widens the stream element
    // type so the result is a List of Resource.
    return folder.allFiles()
            .filter(r -> r.name().endsWith(JSON_EXT))
            .map(Resource.class::cast)
            .toList();
  }

  @Override
  protected ProjectFormManager createProjectDataModel(IProcessModelVersion pmv)
  {
    // The project model is built from the Eclipse project behind the given version.
    return new DefaultProjectFormManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }
}
