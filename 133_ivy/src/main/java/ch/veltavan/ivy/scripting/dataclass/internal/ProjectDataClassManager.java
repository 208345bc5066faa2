/*
 * Manages the data classes of one project. It creates, reads and caches DataClass models stored as
 * ".d.json" files under the "dataclasses" folder, with a dotted class name mapped to nested
 * folders. Lookups by name check this project first and then the current and required projects. It
 * owns the project's IvyScript engine and import provider built by DataClassManager: stop releases
 * both, and clearCache tells the import provider that imports changed unless a stop is in
 * progress. The default namespace is kept in project preferences and falls back to one derived
 * from the project name.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.imprt.ProjectImportProvider;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.util.io.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectDataClassManager extends AbstractProjectResourceDataModel<IDataClass> implements IProjectDataClassManager {

  /**
   * Fallback namespace computed once from the project name; it is returned when no namespace is
   * stored in the preferences.
   */
  private final String defaultDataClassNamespace;
  final static String SRC_DATACLASSES = "src_hd";
  final static String DATACLASSES = "dataclasses";
  private final IIvyScriptEngine ivyScriptEngine;
  /**
   * Assigned only by initialize, after format validation; reads go through the preferences
   * instead.
   */
  private String defaultNamespace;
  private final ProjectImportProvider projectImportProvider;
  /**
   * True only while stop runs, so clearCache skips notifying the import provider during shutdown.
   */
  private boolean stopping;

  ProjectDataClassManager(DataClassManager provider, IProcessModelVersion processModelVersion, IProject project,
          IIvyScriptEngine _ivyScriptEngine,
          ProjectImportProvider projectImportProvider) {
    super(provider, processModelVersion, project);
    this.ivyScriptEngine = _ivyScriptEngine;
    this.projectImportProvider = projectImportProvider;
    this.defaultDataClassNamespace = computeValidNamespace(processModelVersion.project());
  }

  /**
   * Lowercases the name and keeps only characters valid in a Java identifier, with each dot
   * starting a new segment. For example, "My-Project.v2" gives "myproject.v2", and "1abc" drops
   * the leading digit to give "abc".
   */
  private static String computeValidNamespace(Project project) {
    StringBuilder builder = new StringBuilder();
    String projectName = project.name().toLowerCase();
    boolean start = true;
    for (int pos = 0;pos < projectName.length();pos++) {
      char c = projectName.charAt(pos);
      if (start && Character.isJavaIdentifierStart(c)) {
        builder.append(c);
        start = false;
      }
      else if (!start && Character.isJavaIdentifierPart(c)) {
        builder.append(c);
      }
      else if (c == '.') {
        builder.append(c);
        start = true;
      }
    }
    return builder.toString();
  }

  @Override
  protected IDataClass createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter) {
    // Creating a data class over an existing file is refused rather than overwriting it.
    if (storage.exists()) {
      throw new ResourceDataModelException("Dataclass already exists");
    }
    // An optional leading Boolean selects the entity variant (createEntityClass passes true). A
    // missing or non-Boolean first argument falls back to the two-argument constructor.
    if (additionalCreationParameter != null && additionalCreationParameter.length > 0 && additionalCreationParameter[0] instanceof Boolean) {
      return new DataClass(storage, (DataClassManager)getProvider(), ((Boolean)additionalCreationParameter[0]).booleanValue());
    }
    return new DataClass(storage, (DataClassManager)getProvider());
  }

  protected IResource createNewResourceFor(IContainer container, String name) {
    // Maps a dotted class name to a nested file path, e.g. "com.acme.Order" becomes
    // "com/acme/Order.d.json" inside the container.
    name = name.replace('.', '/') + getResourceFileExtension();
    return container.getFile(new Path(name));
  }

  protected String getResourceFileExtension() {
    return ".d.json";
  }

  @Override
  protected IDataClass readDataModelFor(IDataModelStorage storage) {
    if (storage == null) {
      return null;
    }
    // A storage whose resource lacks a data class extension yields null instead of a model.
    if (!DataClassFileExtensions.isDataClass(storage.getResource())) {
      return null;
    }
    DataClass dataclass = new DataClass(storage, (DataClassManager)getProvider());
    dataclass.refresh();
    return dataclass;
  }

  @Override
  protected boolean shouldCacheDataModel(IDataClass dataModel) {
    // Returns true for every model, so no data class is excluded from caching.
    return true;
  }

  public void initialize(Object... initParams) throws ResourceDataModelException {
    // initParams must hold the namespace String as its first element. It is validated against the
    // data class namespace format before any folder is created.
    defaultNamespace = CommonFormats.DATACLASS_NAMESPACE.check((String)initParams[0]);
    try {
      createFolder(getProject(), DATACLASSES);

      final IFolder srcDataClassesFolder = createFolder(getProject(), "src_dataClasses");
      srcDataClassesFolder.setDerived(true, null);

      // Storing and flushing persists the namespace, so getDefaultNamespace returns it instead of
      // the name-derived fallback.
      getProjectPreferences().put(KEY_PROJECT_DEFAULT_NAMESPACE, defaultNamespace);
      getProjectPreferences().flush();
    }
    catch (CoreException ex) {
      throw new ResourceDataModelException(ex);
    }
    catch (BackingStoreException ex) {
      throw new ResourceDataModelException("Cannot flush eclipse preferences for project", ex);
    }

  }

  private IEclipsePreferences getProjectPreferences() {
    IScopeContext projectScope = ((DataClassManager)getProvider()).getApplicationConfigurationManager()
            .getResourcePersistencyService().getProjectPreferenceScopeContext(getProject());
    return projectScope.getNode("ch.veltavan.ivy.designer");
  }

  private static IFolder createFolder(IContainer parentContainer, String folderName) throws CoreException {
    if (parentContainer == null) {
      // Fails fast with an explicit message when no parent container is given.
      throw new NullPointerException("The parentContainer must not be null.");
    }
    Path folderPath = new Path(folderName);
    IFolder folder = parentContainer.getFolder(folderPath);
    EclipseResourceUtil.createFolder(folder);
    return folder;
  }

  @Override
  public String getDefaultNamespace() {
    // A stored preference wins; otherwise the namespace computed from the project name is
    // returned.
    return getProjectPreferences().get(KEY_PROJECT_DEFAULT_NAMESPACE, defaultDataClassNamespace);
  }

  @Override
  public IDataClass createDataClass(String name) throws ResourceDataModelException {
    return createDataClassInternal(name, false);
  }

  @Override
  public IEntityClass createEntityClass(String name) throws ResourceDataModelException {
    // The cast relies on createNewDataModel building the entity variant when it is passed true.
    return (IEntityClass)createDataClassInternal(name, true);
  }

  private IDataClass createDataClassInternal(String fullyQualifiedName, boolean asEntityDataClass) throws ResourceDataModelException {
    // The name must pass the strict Java class name check before anything is created. New classes
    // are always placed in the dataclasses folder.
    CommonFormats.JAVA_CLASSNAME_STRICT.check(fullyQualifiedName);

    IContainer container = getProject().getFolder(DATACLASSES);
    return createNewDataModelFor(container, fullyQualifiedName, asEntityDataClass);
  }

  @Override
  public IDataClass getDataClass(String name) throws ResourceDataModelException {
    IFolder container = getProject().getFolder(DATACLASSES);
    // Only the dataclasses folder is checked. A missing file returns null, since the resource
    // handle is only looked up, not created.
    IResource dataClassResource = createNewResourceFor(container, name);
    if (dataClassResource.exists()) {
      return getDataClass(dataClassResource);
    }
    return null;
  }

  @Override
  public IDataClass findDataClass(String name) {
    try {
      IDataClass dataClass = getDataClass(name);
      if (dataClass == null) {
        // Falls back to the current and all required projects. The first model that returns a
        // non-null class ends the search, and the result is null if none has it.
        ReadResult<IProjectResourceDataModel<IDataClass>> readResult = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
        for (IProjectResourceDataModel<IDataClass> model : readResult.getModels()) {
          IProjectDataClassManager mgr = (IProjectDataClassManager)model;
          dataClass = mgr.getDataClass(name);
          if (dataClass != null) {
            break;
          }
        }
      }
      return dataClass;
    }
    catch (ResourceDataModelException ex) {
      // Access errors are rethrown unchecked, because this method declares no checked exception.
      throw new RuntimeException("Could not access data classes of project: " + getProject(), ex);
    }
  }

  @Override
  public IDataClass getDataClass(IResource resource) {
    return getDataModelFor(resource);
  }

  @Override
  public IDataClass getDataClass(Resource resource) {
    return getDataModelFor(resource);
  }

  @Override
  public Set<IDataClass> getDataClasses() {
    // Covers this project only, unlike findDataClass, which also searches required projects.
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

  @Override
  public IIvyScriptClassRepository getIvyScriptClassRepository() {
    return ivyScriptEngine.getClassRepository();
  }

  @Override
  public IIvyScriptEngine getIvyScriptEngine() {
    return this.ivyScriptEngine;
  }

  @Override
  public IIvyScriptFunctionRepository getIvyScriptFunctionRepository() {
    return ivyScriptEngine.getFunctionRepository();
  }

  @Override
  public void stop() {
    // Set before super.stop so that any clearCache during shutdown skips importsChanged; the
    // finally block resets it even if a step throws.
    stopping = true;
    try {
      super.stop();
      // The import provider is released before the engine is handed back to the script manager.
      if (ivyScriptEngine != null) {
        projectImportProvider.release();
        ((DataClassManager)getProvider()).releaseIvyScriptEngine(ivyScriptEngine);
      }
    }
    finally {
      stopping = false;
    }
  }

  @Override
  public List<String> getDataClassNames() {
    List<String> names = new ArrayList<>();
    for (IDataClass dataClazz : getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels()) {
      names.add(dataClazz.getName());
    }
    return names;
  }

  @Override
  public void clearCache() {
    super.clearCache();
    if (!stopping) {
      // Runs only after the superclass has cleared its cache, so the import provider is notified
      // of the cleared state.
      projectImportProvider.importsChanged();
    }
  }

  public ProjectImportProvider getImportProvider() {
    return this.projectImportProvider;
  }

}
