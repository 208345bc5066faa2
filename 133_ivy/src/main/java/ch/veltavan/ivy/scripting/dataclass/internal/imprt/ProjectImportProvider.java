/*
 * Collects the IvyScript auto-imports of one process model version and pushes them into the import
 * manager of that version's script engine. The import sources come from every
 * IIvyScriptImportProvider extension, and each is bound to this object as its importer. The
 * version's own imports are merged with those of its required versions. A change signalled by a
 * source, by a top-level pom.xml, or by an Ivy project closing or being deleted runs through Sudo
 * and spreads to dependent versions, each visited once. Import errors reported by the import
 * manager become error markers on the Eclipse project.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.imprt;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.ProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.AbstractProjectIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IProjectIvyScriptImporter;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ProjectImportProvider implements IResourceChangeListener, IProjectIvyScriptImporter, ImportManager.ErrorHandler,
        ImportManager.Initializer
{
  private static final String INVALID_IMPORT_MARKER_ID = "ch.veltavan.ivy.scripting.dataclass.InvalidIvyScriptAutoImportMarker";
  private static final String MARKER_MESSAGE = "Invalid IvyScript auto-import in properties of project ''{0}'': {1}";
  private static final Logger LOGGER = Logger.getClassLogger(ProjectImportProvider.class);

  private final IDataClassManager dataClassManager;
  private final IProcessModelVersionInternal pmv;
  private final IProject eclipseProject;
  private final Project project;
  /**
   * One project-level import source per extension, built once in the constructor and released in
   * release.
   */
  private final List<AbstractProjectIvyScriptImportProvider> providers;
  private final IResourcePersistencyService resourcePersistencyService;

  public ProjectImportProvider(IProcessModelVersion pmv, IDataClassManager dataClassManager,
          IResourcePersistencyService resourcePersistencyService)
  {
    this.dataClassManager = dataClassManager;
    this.resourcePersistencyService = resourcePersistencyService;
    this.pmv = (IProcessModelVersionInternal)pmv;
    this.eclipseProject = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    project = pmv.project();
    // PRE_CLOSE and PRE_DELETE are handled separately in resourceChanged, because those events
    // carry a resource rather than a delta.
    resourcePersistencyService.addResourceChangeListener(this,
            IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    providers = initProviders(this);
  }

  private static List<AbstractProjectIvyScriptImportProvider> initProviders(IProjectIvyScriptImporter importer)
  {
    List<AbstractProjectIvyScriptImportProvider> providers = new ArrayList<>();
    for (var provider : getProviders())
    {
      providers.add(provider.createProjectImportProvider(importer));
    }
    return providers;
  }

  private static List<IIvyScriptImportProvider> getProviders()
  {
    return IIvyExtensionPointManager.instance().getExtensions(IIvyScriptImportProvider.class);
  }

  @Override
  public void initialize()
  {
    setProjectImports();
  }

  public void release()
  {
    resourcePersistencyService.removeResourceChangeListener(this);
    providers.stream().forEach(AbstractProjectIvyScriptImportProvider::release);
  }

  /**
   * Union of the imports of this version's own sources only; the HashSet drops duplicates and
   * keeps no order. Synchronized, so concurrent callers do not iterate the sources at the same
   * time.
   */
  private synchronized Set<String> getProjectImports()
  {
    HashSet<String> imports = new HashSet<>();
    providers.forEach(provider -> imports.addAll(provider.getImports()));
    return imports;
  }

  public void resourceChanged(IResourceChangeEvent event)
  {
    switch (event.getType())
    {
      case IResourceChangeEvent.PRE_CLOSE:
      case IResourceChangeEvent.PRE_DELETE:
        // For these event types Eclipse supplies the project as the resource and no delta, so the
        // method returns before it reads the delta. Any Ivy project that closes or is deleted
        // triggers a refresh, not only this one.
        IProject proj = (IProject)event.getResource();
        if (isIvyProject(proj))
        {
          importsChanged();
        }
        return;
      default:
        break;
    }
    // Only a pom.xml directly under a changed project counts; the first match triggers one refresh
    // and ends the scan.
    for (IResourceDelta projDelta : event.getDelta().getAffectedChildren())
    {
      IResourceDelta pmvpomMember = projDelta.findMember(new Path("pom.xml"));
      if (pmvpomMember != null)
      {
        importsChanged();
        return;
      }
    }
  }

  private static boolean isIvyProject(IProject proj)
  {
    try
    {
      return proj.hasNature("ch.veltavan.ivy.project.IvyProjectNature");
    }
    catch (CoreException ex)
    {
      // if the nature cannot be determined, assume an ivy project
      return true;
    }
  }

  @Override
  public void importsChanged()
  {
    Sudo.run(this::importsChangedAsSystem);
  }

  private void importsChangedAsSystem()
  {
    ArrayList<IProcessModelVersion> changed = new ArrayList<>();
    importsChangedAsSystem(changed);
  }

  /**
   * changed acts as a visited list shared through the recursion: a version that was already
   * updated is skipped, so diamonds and cycles update each version once. Example: A has dependents
   * B and C, and C has dependent B; the walk updates A, then B, then C, and then skips B.
   */
  private void importsChangedAsSystem(List<IProcessModelVersion> changed)
  {
    if (changed.contains(pmv))
    {
      return;
    }
    changed.add(pmv);
    setProjectImports();
    getDependent().forEach(dependent -> dependent.importsChangedAsSystem(changed));
  }

  private void setProjectImports()
  {
    // Assumes the data model of this version is an IProjectDataClassManager.
    var dcManager = dataClassManager.getProjectDataModelFor(pmv);
    ImportManager importManager = dcManager.getIvyScriptEngine().getImportManager();
    var imports = getImports();
    importManager.setProjectImports(imports);
  }

  public Set<String> getImports()
  {
    // Own imports come first, then those of each required version in the order returned. The
    // LinkedHashSet keeps the first insertion, so with own imports {a} and a required version
    // holding {a, b} the result is [a, b].
    LinkedHashSet<String> imports = new LinkedHashSet<>(getProjectImports());
    getAllRequired().forEach(provider -> imports.addAll(provider.getProjectImports()));
    return imports;
  }

  /**
   * Uses getAllRelatedProcessModelVersions, while getDependent uses getRelatedProcessModelVersions
   * and relies on the recursion in importsChangedAsSystem to reach further. Each related version's
   * data model must be a ProjectDataClassManager, or the cast fails.
   */
  private List<ProjectImportProvider> getAllRequired()
  {
    try
    {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream()
              .map(dataClassManager::getProjectDataModelFor)
              .map(ProjectDataClassManager.class::cast)
              .map(ProjectDataClassManager::getImportProvider)
              .toList();
    }
    catch (PersistencyException ex)
    {
      // A persistency failure is logged and yields an empty list, so the imports fall back to this
      // version's own.
      LOGGER.error("Could not retrieve import managers in required libraries of project <{0}>", ex, eclipseProject);
    }
    return Collections.emptyList();
  }

  private List<ProjectImportProvider> getDependent()
  {
    try
    {
      return pmv.getRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream()
              .map(dataClassManager::getProjectDataModelFor)
              .map(ProjectDataClassManager.class::cast)
              .map(ProjectDataClassManager::getImportProvider)
              .toList();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not retrieve import managers in dependent libraries of project <{0}>", ex, eclipseProject);
    }
    // Here an empty list means the change is not passed on to dependents.
    return Collections.emptyList();
  }

  @Override
  public Project project()
  {
    return project;
  }

  @Override
  public void errors(List<ImportManagerException> errors)
  {
    clearMarkers();
    addMarkers(errors);
  }

  private void clearMarkers()
  {
    try
    {
      if (eclipseProject.exists())
      {
        // true includes marker subtypes; DEPTH_ZERO limits the removal to markers on the project
        // resource itself, which is where addMarkers creates them.
        eclipseProject.deleteMarkers(INVALID_IMPORT_MARKER_ID, true, IResource.DEPTH_ZERO);
      }
    }
    catch (CoreException ex)
    {
      LOGGER.error("Could not clear auto-import error markers for project: " + eclipseProject);
    }
  }

  private void addMarkers(List<ImportManagerException> importErrors)
  {
    try
    {
      // One marker per error; the doubled quotes in MARKER_MESSAGE make MessageFormat print the
      // project name in single quotes. A CoreException ends the loop, so later errors get no
      // marker.
      for (ImportManagerException error : importErrors)
      {
        IMarker marker = eclipseProject.createMarker(INVALID_IMPORT_MARKER_ID);
        if (marker != null && marker.exists())
        {
          marker.setAttribute(IMarker.MESSAGE, MessageFormat.format(MARKER_MESSAGE, eclipseProject.getName(),
                  error.getMessage()));
          marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        }
      }
    }
    catch (CoreException ex)
    {
      LOGGER.error("Could not add auto-import error markers for project: " + eclipseProject);
    }
  }

}
