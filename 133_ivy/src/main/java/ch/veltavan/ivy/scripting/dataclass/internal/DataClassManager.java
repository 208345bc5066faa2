/*
 * Provides the per-project data class models. For each process model version it builds a dedicated
 * IvyScript engine, wired to the project's class loader holder and a ProjectImportProvider, and
 * hands both to a new ProjectDataClassManager. It also decides which workspace resources count as
 * data class files: files under a top-level "src_hd" or "dataclasses" folder.
 * ProjectDataClassManager calls back into it for the project class loader, and to hand its engine
 * back to the script manager when stopping.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.imprt.ProjectImportProvider;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

@Singleton
@StartAfter(IJavaConfigurationManager.class)
@SuppressWarnings("restriction")
public class DataClassManager extends AbstractResourceDataModelProvider<IProjectDataClassManager, IDataClass> implements IDataClassManager {

  /**
   * Creates the per-project script engines and takes them back again through
   * releaseIvyScriptEngine.
   */
  private final IIvyScriptManager ivyScriptManager;

  @Inject
  public DataClassManager(IResourceDataModelProviderManager manager, IIvyScriptManager ivyScriptManager) {
    super(manager, "Data Class");
    this.ivyScriptManager = ivyScriptManager;
  }

  @Override
  protected IProjectDataClassManager createProjectDataModel(IProcessModelVersion pmv) throws ResourceDataModelException {
    try {
      // The engine resolves Java types through this project's class loader holder.
      IClassLoaderHolder classLoaderHolder = IJavaConfiguration.of(pmv.project()).getClassLoaderHolder();
      IResourcePersistencyService persistencyService = getApplicationConfigurationManager().getResourcePersistencyService();
      // The same import provider instance serves as the engine's import source and as the import
      // manager's error handler. It is also passed to the project model so that model can later
      // release it and report import changes.
      ProjectImportProvider importProvider = new ProjectImportProvider(pmv, this, persistencyService);
      var engineConfig = ScriptEngineConfiguration.createForProject(classLoaderHolder, importProvider);
      IIvyScriptEngine engine = ivyScriptManager.createScriptEngine(engineConfig);
      engine.getImportManager().setErrorHandler(importProvider);

      return new ProjectDataClassManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject(), engine, importProvider);
    }
    catch (PersistencyException ex) {
      // Persistence failures while reading the Java configuration or the persistency service
      // surface as the data model's own checked exception.
      throw new ResourceDataModelException(ex);
    }
  }

  /**
   * Returns true only for files that have a data class extension and whose first project-relative
   * segment is a data class root. Folders, null and files elsewhere yield false.
   */
  public boolean isDataModelResource(IResource resource) {
    if ((resource == null) || (resource.getType() != IResource.FILE)) {
      return false;
    }
    if (DataClassFileExtensions.isDataClass(resource) && isDataclassContainer(resource)) {
      return true;
    }
    return false;
  }

  /**
   * Checks only the folder's top-level segment, so either root folder and any folder inside it
   * report true.
   */
  public boolean hasDataModelResources(IFolder folder) {
    return isDataclassContainer(folder);
  }

  private boolean isDataclassContainer(IResource resource) {
    IPath path = resource.getProjectRelativePath();
    // segment(0) is null for an empty project-relative path, and the null check turns that into
    // false.
    String firstSegment = path.segment(0);
    if (firstSegment != null && (ProjectDataClassManager.SRC_DATACLASSES.equals(firstSegment) || ProjectDataClassManager.DATACLASSES.equals(firstSegment))) {
      return true;
    }
    return false;
  }

  /**
   * Called by the project model; wraps persistence failures the same way createProjectDataModel
   * does.
   */
  ClassLoader getProjectClassLoader(Project project) throws ResourceDataModelException {
    try {
      return IJavaConfiguration.of(project).getClassLoader();
    }
    catch (PersistencyException ex) {
      throw new ResourceDataModelException(ex);
    }
  }

  void releaseIvyScriptEngine(IIvyScriptEngine ivyScriptEngine) {
    ivyScriptManager.releaseScriptEngine(ivyScriptEngine);
  }

}
