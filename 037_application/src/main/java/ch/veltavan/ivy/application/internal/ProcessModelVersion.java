/*
 * Wraps one persisted process model version record and exposes it as a JMX bean. It moves the
 * version through activity states (active, inactive, locked) and release states (created,
 * prepared, released, deprecated, archived, deleted), mostly by reading the current data inside a
 * transaction, checking the allowed source state and writing a new data value. Relations to other
 * versions come from the library the application registers for this version and from the
 * related-versions cache on the configuration manager. Activation handles required versions first,
 * deactivation handles dependents first, and releasing demotes the previously released version in
 * the same transaction. The class also builds config sources from the project's config folder,
 * per-category runtime loggers and a lazily created project model; construction fails when the
 * parent process model no longer exists.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.eclipse.util.fs.EclipseProjectFileSystemProvider;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateCheck;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.impl.ProjectImpl;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.concurrent.Lazy;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

/**
 * Persistent process model version implementation.
 */
@MBean(value = "ivy Engine:type=Process Model Version," +
    "application=#{application.name},pm=#{processModel.name},name=#{versionNumber}",
    description="Provides information about a Process Model Version")
public class ProcessModelVersion extends PersistentClientObjectWithLongKey<ProcessModelVersionData> implements IProcessModelVersionInternal, IAuthorisable
{

  /**
   * Fallback logger that computeRuntimeLog returns when building the detailed logger name throws.
   */
  private static final Logger BASE_RUNTIME_LOGGER = Logger.getLogger("runtimelog");
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessModelVersion.class);
  /**
   * Reports whether the deployed project is usable and convertible; configSources, isReady,
   * isActive and getErrorMessage all depend on it.
   */
  private final ProjectStateCheck projectState;
  /**
   * Only versions in these release states pass isDeletable, so RELEASED, DEPRECATED and DELETED
   * versions are refused.
   */
  private static final Set<ReleaseState> DELETABLE_RELEASE_STATES =
          EnumSet.of(ReleaseState.CREATED, ReleaseState.PREPARED, ReleaseState.ARCHIVED);
  
  private final ApplicationConfigurationManager appConfigManager;
  private final IProcessModel processModel;
  /**
   * Computed once in the constructor as application name, "$", process model name, "$", version
   * number, for example "app$pm$3"; it also becomes part of the project id.
   */
  private final String toString;
  /**
   * Built on the first call to project(), so the Eclipse project lookup is deferred until it is
   * needed.
   */
  private final Lazy<Project> project;
  private final String projectName;
  /**
   * Holds objects created by dependency injection for this version; delete clears it.
   */
  private final DiScopeObjectStore dependencyInjectedObjects = DiScopeObjectStore.createMultiThreaded();  
  /**
   * Keeps one logger per category so each logger name is built only once.
   */
  private final ConcurrentHashMap<RuntimeLogCategory, Logger> runtimeLoggers = new ConcurrentHashMap<>();

  public static IPersistentClientObjectProvider<ProcessModelVersionData, ProcessModelVersion> factory(ApplicationConfigurationManager appConfigManager)
  {
    // Provider the persistence layer uses to wrap a data handle in a new instance.
    return handle -> new ProcessModelVersion(appConfigManager, handle);
  }

  private ProcessModelVersion(ApplicationConfigurationManager appConfigManager, IPersistentObjectHandle<ProcessModelVersionData> dataHandle)
  {
    super(appConfigManager.getPersistencyService(), ProcessModelVersionData.class, dataHandle);
    this.appConfigManager = appConfigManager;
    // The parent model must be resolved before getApplication and getVersionName are called below,
    // because both go through processModel.
    var parentKey = getParentKey();
    this.processModel = appConfigManager.getProcessModel(parentKey);
    if (processModel == null)
    {
      // A missing parent is reported as a deleted process model, so callers see the same exception
      // type as for deleted data.
      throw new PersistentObjectDeletedException(ProcessModelData.class, parentKey);
    }
    var app = getApplication();
    var versionName = getVersionName();
    this.toString = app.getName()+"$"+versionName;
    this.projectName = getData().getProjectName();
    this.project = Lazy.of(this::createProject);
    // Created last because the check receives this instance, which should by then have all other
    // fields set.
    this.projectState = new ProjectStateCheck(appConfigManager, this);
  }

  @Override
  @MAttribute
  public String getName()
  {
    return processModel.getName();
  }

  @Override
  @MAttribute
  public String getVersionName()
  {
    // For example, model "Orders" with version number 3 gives "Orders$3".
    return processModel.getName()+"$"+getVersionNumber();
  }

  @Override
  @MAttribute
  public int getVersionNumber()
  {
    return getData().getVersionNumber();
  }

  @Override
  public ActivityState getActivityState()
  {
    // The state is stored as an int and mapped back through the enum's valueOf.
    return ActivityState.valueOf(getData().getState());
  }

  @Override
  @MAttribute(description="Can be PREPARED, RELEASED (only one PMV in a PM can be released. New process are started in the released PMV), ARCHIVED (availabe, but no longer used), DEPRECATED (used by earlier started processes) or DELETED")
  public ReleaseState getReleaseState()
  {
    return ReleaseState.valueOf(getData().getReleaseState());
  }

  @Override
  @MAttribute(description="Last time a project was deployed to this process model version.")
  public Date getLastChangeDate()
  {
    return getData().getLastChangeDate();
  }

  @Override
  public IProcessModel getProcessModel()
  {
    return processModel;
  }

  @Override
  public String getProjectHash()
  {
    return getData().getProjectHash();
  }

  @Override
  public void setNewUpdate(String projectHash)
  {
    // Hash and change date are written together, so the date marks the last deployment of a new
    // project hash.
    executeDataManipulator((tx, data) -> data
            .setProjectHash(projectHash)
            .setLastChangeDate(new Date()));
  }

  @Override
  public void activate()
  {
    // Runs before the transaction and throws IllegalStateException if a required version is
    // inactive or a required library cannot be resolved.
    throwExceptionIfRequiredLibrariesNotActive();
    tx().execute(tx -> {
      var data = getData(tx);
      // Only INACTIVE and LOCKED move to ACTIVE; an already active version causes no write.
      if(data.getState() == ActivityState.INACTIVE.intValue() || data.getState() == ActivityState.LOCKED.intValue())
      {
        data = data.setState(ActivityState.ACTIVE.intValue());
        writeData(tx, data);
      }
    });
  }

  @Override
  @MOperation(name="activateWithAllRequiredProcessModelVersions",
              description="Activates the process model version and all its required process model versions (Persistent).")
  public void activateRequiredProcessModelVersions()
  {
    // Depth-first recursion activates each inactive required version before the versions that
    // require it; required versions that are not inactive are not visited.
    for(IProcessModelVersion pmv : getRequiredInactiveProcessModelVersions())
    {
      pmv.activateRequiredProcessModelVersions();
    }
    activate();
  }

  /**
   * @throws IllegalStateException
   *           if the {@link IProcessModelVersion} of one of the required
   *           {@link ILibrary}-Dependencies is not active
   */
  private void throwExceptionIfRequiredLibrariesNotActive()
  {
    var inactivePMVs = getRequiredInactiveProcessModelVersions();
    if(!inactivePMVs.isEmpty())
    {
      // Two versions render as "a', 'b", which fits between the quotes of the message.
      var inactivePMVString = StringUtils.join(inactivePMVs, "', '");
      throw new IllegalStateException("can not activate process model version '" + this +
              "' because process model versions '" + inactivePMVString + "' are required but not active");
    }
  }

  private List<IProcessModelVersion> getRequiredInactiveProcessModelVersions()
  {
    var result = new ArrayList<IProcessModelVersion>();
    var library = getLibrary();
    if (library != null)
    {
      throwExceptionIfNotAllRequiredLibrariesCanBeResolved(library);
      
      // Only direct requirements are checked here; deeper ones are reached through the recursion
      // in activateRequiredProcessModelVersions.
      for (var requiredLibrary : library.getRequiredLibraries())
      {
        var requiredPMV = requiredLibrary.getProcessModelVersion();
        // A LOCKED required version does not count as inactive, so it does not block activation.
        if (requiredPMV.getActivityState() == ActivityState.INACTIVE)
        {
          result.add(requiredPMV);
        }
      }
    }
    return result;
  }

  /**
   * Throws if not every required library specification could be resolved to a library.
   */
  private void throwExceptionIfNotAllRequiredLibrariesCanBeResolved(ILibrary library)
  {
    // A non-zero difference means some specifications did not resolve to a library; for example, 3
    // specifications and 2 resolved libraries give 1.
    int libraryDiff = library.getRequiredLibrarySpecifications().size() - library.getRequiredLibraries().size();
    
    if (libraryDiff != 0)
    {
      throw new IllegalStateException(MessageFormat.format(
          "Could not resolve required dependencies of library with Id: ''{1}''.", libraryDiff, library.getId()));
    }
  }

  @Override
  public void deactivate()
  {
    tx().execute(tx -> {
      var data = getData(tx);
      // Both ACTIVE and LOCKED move to INACTIVE; an inactive version causes no write.
      if(data.getState() == ActivityState.ACTIVE.intValue() || data.getState() == ActivityState.LOCKED.intValue())
      {
        data = data.setState(ActivityState.INACTIVE.intValue());
        writeData(tx, data);
      }
    });
  }

  @Override
  @MOperation(name="deactivateWithAllDependentProcessModelVersions",
              description="Deactivates the current process model version and all process model versions that require the current process model version (Persistent).")
  public void deactivateDependentProcessModelVersions()
  {
    // Dependents are deactivated first, recursively, so no version stays active while a version it
    // requires is deactivated.
    for(IProcessModelVersion pmv : getDependentActiveProcessModelVersions())
    {
      pmv.deactivateDependentProcessModelVersions();
    }
    deactivate();
  }

  private List<IProcessModelVersion> getDependentActiveProcessModelVersions()
  {
    var result = new ArrayList<IProcessModelVersion>();
    var library = getLibrary();
    if(library != null)
    {
      for (var dependentLibrary : library.getDependentLibraries())
      {        
        var dependantPMV = dependentLibrary.getProcessModelVersion();
        // Both ACTIVE and LOCKED dependents are collected.
        if(dependantPMV.getActivityState() != ActivityState.INACTIVE)
        {
          result.add(dependantPMV);
        }
      }
    }
    return result;
  }

  @Override
  public void lock()
  {
    tx().execute(tx -> {
      var data = getData(tx);
      // Only ACTIVE moves to LOCKED; an inactive version stays inactive.
      if(data.getState() == ActivityState.ACTIVE.intValue())
      {
        data = data.setState(ActivityState.LOCKED.intValue());
        writeData(tx, data);
      }
    });
  }

  private void release(IPersistentTransaction tx)
  {
    var data = getData(tx);
    // Every release state except RELEASED and DELETED may be released; a version that is already
    // released is left unchanged.
    if(data.getReleaseState() == ReleaseState.CREATED.intValue()
            || data.getReleaseState() == ReleaseState.PREPARED.intValue()
            || data.getReleaseState() == ReleaseState.DEPRECATED.intValue()
            || data.getReleaseState() == ReleaseState.ARCHIVED.intValue())
    {
      data = data.setReleaseState(ReleaseState.RELEASED.intValue())
              .setReleaseTimestamp(new Date());

      // The previous holder is looked up before this version's new state is written, and is then
      // demoted in the same transaction.
      var oldReleasedProcessModelVersion =
          (ProcessModelVersion)processModel.getReleasedProcessModelVersion();

      writeData(tx, data);

      if(oldReleasedProcessModelVersion != null)
      {
        // The old version becomes DEPRECATED or ARCHIVED inside this transaction, together with
        // the new release.
        oldReleasedProcessModelVersion.deprecateOrArchive(tx);
      }
      
      // Archived versions anywhere in the transitive requirements become DEPRECATED again if a
      // dependent is now deprecated or released.
      for(IProcessModelVersion pmv : getAllRequiredProcessModelVersions())
      {
        ((ProcessModelVersion)pmv).deprecateIfNecessary();
      }

      // Reloads the application configuration so the new release takes effect.
      refreshAppConfig();

    }
  }

  @Override
  public void refreshAppConfig()
  {
    getApplication().reloadConfig();
  }

  @Override
  public boolean canBeConverted()
  {
    return projectState.canBeConverted();
  }

  @Override
  public void convertProject(Consumer<String> log)
  {
    // The conversion runs on this version's Eclipse project, and its messages go to the given
    // consumer.
    convertProject(() -> projectState.evaluator().convert(IProcessModelVersionInternal.of(this).getEclipseProject(), log));
  }
  
  @Override
  public void convertProject(Runnable conversion)
  {
    // If the project is not convertible, the conversion is skipped, but the status refresh and
    // config reload still happen.
    if (canBeConverted())
    {
      conversion.run();
    }
    refreshProjectStatus();
    getApplication().reloadConfig();
  }

  @Override
  @MOperation(impact=MOperation.Impact.ACTION,
      description="Puts the process model version to release state RELEASED. The process model version that is currently released with be put to release state DEPRECATED or ARCHIVED (Persistent).")
  public void release()
  {
    tx().execute(this::release);
  }

  @Override
  public void prepare()
  {
    tx().execute(this::prepare);
  }

  private void prepare(IPersistentTransaction tx)
  {
    var data = getData(tx);
    // Only CREATED moves to PREPARED.
    if(data.getReleaseState() == ReleaseState.CREATED.intValue())
    {
      data = data.setReleaseState(ReleaseState.PREPARED.intValue());
      writeData(tx, data);
    }
  }

  private void deprecateOrArchive(IPersistentTransaction tx)
  {
    var data = getData(tx);
    if(data.getReleaseState() == ReleaseState.RELEASED.intValue())
    {
      // A released version stays DEPRECATED while any direct dependent is deprecated or released
      // or cases are still running; otherwise it is ARCHIVED.
      boolean deprecate = anyDependentIsDeprecatedOrReleased() || hasRunningCases(tx);
      if(deprecate)
      {
        data = data.setReleaseState(ReleaseState.DEPRECATED.intValue());
      }
      else
      {
        data = data.setReleaseState(ReleaseState.ARCHIVED.intValue());
      }
      writeData(tx, data);
      if (deprecate)
      {
        // A deprecated version is still in use, so its required versions keep their release
        // states.
        return;
      }
     
      // Once this version is archived, each transitively required version is archived too if it is
      // deprecated and nothing keeps it in use.
      for(IProcessModelVersion pmv : getAllRequiredProcessModelVersions())
      {
        ((ProcessModelVersion)pmv).archiveIfPossible();
      }
    }
  }

  @Override
  public boolean hasRunningCases()
  {
    return tx().executeAndGet(this::hasRunningCases);
  }

  private boolean hasRunningCases(IPersistentTransaction tx)
  {
    return appConfigManager.hasRunningCases(tx, this);
  }
  
  @Override
  public void delete()
  {
    // Throws before any write if any version depends on this one or the release state is not
    // deletable.
    checkIfDeletable();

    tx().execute(tx -> {
      // The record is marked DELETED rather than removed, and the library is removed in the same
      // transaction.
      var data = getData(tx)
              .setReleaseState(ReleaseState.DELETED.intValue());
      writeData(tx, data);
      deleteLibrary();
    });
    // Injected objects are dropped only after the transaction has run.
    dependencyInjectedObjects.clear();
    refreshAppConfig();
  }

  private void checkIfDeletable()
  {
    var deletable = isDeletable();
    if(!deletable.isEmpty())
    {
      var reasons = deletable.stream().collect(Collectors.joining("', '"));
      throw new IllegalStateException("PMV <"+this+"> can not be deleted: '"+reasons+"'");
    }
  }

  @Override
  public boolean isRequired()
  {
    var library = getLibrary();
    if (library == null)
    {
      return false;
    }
    // Uses the transitive dependents; a version without a library is never required.
    return !library.getAllDependentLibraries().isEmpty();
  }

  @Override
  public Application getApplication()
  {
    return (Application) processModel.getApplication();
  }

  @Override
  @MAttribute(description="Time when this process model version was set to release state RELEASED")
  public Date getReleaseTimestamp()
  {
    return getData().getReleaseTimestamp();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getProjectDirectory()
  {
    String projectDirectory = getData().getProjectDirectory();
    if (projectDirectory == null)
    {
      // When no directory is stored, the default location derived from the process model and
      // version number is used.
      projectDirectory = PmvProject.getDefaultDirectory(getProcessModel(), getData().getVersionNumber());
    }
    else
    {
      File projectDir = new File(projectDirectory);
      // A relative stored path is resolved against the process model's file directory; for
      // example, "3" under "/pm" becomes "/pm/3".
      if (!projectDir.isAbsolute())
      {
        File parent = new File(getProcessModel().getFileDirectory());
        projectDirectory =
                new File(parent, projectDirectory).getPath();
      }
    }
    return projectDirectory;
  }

  @Override
  public void setProjectDirectory(String dirOrZip)
  {
    // Stores a path relative to the process model directory where possible, and
    // getProjectDirectory resolves it back.
    String dirToSet = relativizeIfPossible(dirOrZip, getProcessModel().getFileDirectory());
    executeDataManipulator((tx, data) -> data.setProjectDirectory(dirToSet));
  }
  
  private String relativizeIfPossible(String dirOrZip, String processModelPathRaw)
  {
    if (dirOrZip == null)
    {
      return dirOrZip;
    }
    
    if (dirOrZip.startsWith("iar://"))
    {
      return dirOrZip;
    }
    
    try
    {
      // Canonical paths resolve links and ".." segments, so the prefix check compares real
      // locations.
      Path pmDirPath = new File(processModelPathRaw).getCanonicalFile().toPath();
      Path pmvPath = new File(dirOrZip).getCanonicalFile().toPath();
      if (!pmvPath.startsWith(pmDirPath))
      {
        // return original path when not on same parents file system tree
        return dirOrZip;
      }
      // For example, "/pm" and "/pm/3" give "3".
      return pmDirPath.relativize(pmvPath).toString();
    }
    catch (IOException ex)
    {
      LOGGER.warn("Failed to relativize new path to pmv '" + dirOrZip + "'", ex);
      // If relativizing fails, the path is stored as given; getProjectDirectory accepts absolute
      // paths as well.
      return dirOrZip;
    }
  }

  @Override
  public List<ConfigSource> configSources()
  {
    // No config sources are returned until the project is ready, nor when there is no Eclipse
    // project or config folder.
    if (!projectState.isProjectReadyToUse())
    {
      return List.of();
    }

    var eclipseProject = IProcessModelVersionInternal.of(this).getEclipseProject();
    if (eclipseProject == null)
    {
      return List.of();
    }

    var fs = EclipseProjectFileSystemProvider.create(eclipseProject);
    var folder = fs.root().findFolder("config").orElse(null);
    if (folder == null)
    {
      return List.of();
    }
    var source = "PMV " + getVersionName();
    var sources = new ArrayList<ConfigSource>();
    // The folder source is added first and is watched only when pathToWatch returns a path.
    sources.add(new ProjectFolderConfigSource(source, folder, pathToWatch(eclipseProject)));
    addFile(folder, source, sources, "variables.yaml");
    addFile(folder, source, sources, "databases.yaml");
    addFile(folder, source, sources, "rest-clients.yaml");
    addFile(folder, source, sources, "webservice-clients.yaml");
    // Files missing from the folder are skipped by addFile.
    addFile(folder, source, sources, "formats.yaml");
    // After reversing, the named files come first in reverse order (formats.yaml first) and the
    // folder source comes last.
    Collections.reverse(sources);
    return sources;
  }

  /**
   * Returns the path to the config folder of the given project, but only if
   * the folder is writable and located on the local file system.
   *
   * @param eclipseProject the project to get the config folder from.
   * @return the path to the config file folder or `null` if file-system
   * monitoring for config file changes should be disabled.
   */
  private java.nio.file.Path pathToWatch(IProject eclipseProject)
  {
    // Each null return disables file-system watching for config changes.
    var folder = eclipseProject.getFolder("config");
    if (folder == null)
    {
      return null;
    }
    var attrs = folder.getResourceAttributes();
    if ((attrs == null) || attrs.isReadOnly())
    {
      return null;
    }
    var locationUri = folder.getLocationURI();
    // Only local "file" URIs can become a Path, so other schemes are not watched.
    if (!Objects.equals(locationUri.getScheme(), "file"))
    {
      return null;
    }
    return java.nio.file.Path.of(locationUri);
  }

  private void addFile(FolderResource folder, String source, List<ConfigSource> sources, String filename)
  {
    var file = folder.findFile(filename).orElse(null);
    if (file == null)
    {
      return;
    }
    try
    {
      // The supplier opens the file each time the source is read, rather than once here.
      sources.add(new DefaultConfigSource(file.uri().toURL(), source, () -> {
        try
        {
          return file.read().inputStream();
        }
        catch (Exception ex)
        {
          // A read failure on an existing file is rethrown; if the file has disappeared, the
          // source reads as empty instead.
          if (file.exists())
          {
            throw new RuntimeException("could not read "+file.uri(), ex);
          }
        }
        return new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8));
      }, true));
    }
    catch (MalformedURLException ex)
    {
      // A file URI that cannot become a URL is rethrown as an unchecked exception.
      throw new RuntimeException(ex);
    }
  }

  ApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return this.appConfigManager;
  }

  @Override
  @MAttribute(description="Merged activity state of the process model version and the process model and application it belongs to.")
  public ActivityState getInheritedActivityState()
  {
    var pmActivityState = getProcessModel().getInheritedActivityState();
    var pmvActivityState = getActivityState();
    // INACTIVE at either level wins over LOCKED, and LOCKED wins over ACTIVE; for example, a
    // LOCKED model and an ACTIVE version give LOCKED.
    if ((pmvActivityState == ActivityState.INACTIVE) || (pmActivityState == ActivityState.INACTIVE))
    {
      return ActivityState.INACTIVE;
    }
    else if ((pmvActivityState == ActivityState.LOCKED) || (pmActivityState == ActivityState.LOCKED))
    {
      return ActivityState.LOCKED;
    }
    return ActivityState.ACTIVE;
  }

  ActivityState getTargetActivityState()
  {
    // A version whose project is not ready, or whose release state is not in ACTIVE_STATES,
    // reports INACTIVE whatever its stored activity state.
    if (isActive())
    {
      return getInheritedActivityState();
    }
    else
    {
      return ActivityState.INACTIVE;
    }
  }

  @Override
  public ProcessModelVersionService getService()
  {
    return appConfigManager.getPmvServiceManager().getService(this);
  }

  @Override
  public void archiveIfPossible()
  {
    tx().execute(tx -> {
      var data = getData(tx);
      // Only a DEPRECATED version is archived, and only when no direct dependent is deprecated or
      // released and no case is running.
      if(data.getReleaseState() != ReleaseState.DEPRECATED.intValue())
      {
        return;
      }
      if(anyDependentIsDeprecatedOrReleased())
      {
        return;
      }
      if(hasRunningCases(tx))
      {
        return;
      }
      data = data.setReleaseState(ReleaseState.ARCHIVED.intValue());
      writeData(tx, data);
    });
  }

  @Override
  public void deprecateIfNecessary()
  {
    tx().execute(tx -> {
      var data = getData(tx);
      // Only an ARCHIVED version is moved back to DEPRECATED, and only when some direct dependent
      // is deprecated or released.
      if(data.getReleaseState() != ReleaseState.ARCHIVED.intValue())
      {
        return;
      }
      if(!anyDependentIsDeprecatedOrReleased())
      {
        return;
      }
      data = data.setReleaseState(ReleaseState.DEPRECATED.intValue());
      writeData(data);
    });
  }

  private boolean anyDependentIsDeprecatedOrReleased()
  {
    // Checks only direct dependents, taken from the related-versions cache.
    return getDependentProcessModelVersions().stream()
        .anyMatch(dependentPmv 
        -> dependentPmv.getReleaseState() == ReleaseState.DEPRECATED || dependentPmv.getReleaseState() == ReleaseState.RELEASED);
  }

  @Override
  public ActivityOperationState getActivityOperationState()
  {
    // Combines the target state, whether an activity operation is in progress, and whether any
    // error message exists.
    return ActivityOperationState.getActivityOperationState(getTargetActivityState(),
            isActivityStateOperationInProgress(), hasAnyError());
  }

  boolean isActivityStateOperationInProgress()
  {
    return appConfigManager.getPmvServiceManager().isActivityStateOperationInProgress(this);
  }

  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category)
  {
    // Runs under Sudo because building the name reads the application's security context.
    return Sudo.get(() -> runtimeLoggers.computeIfAbsent(category, this::computeRuntimeLog));
  }

  private Logger computeRuntimeLog(RuntimeLogCategory category)
  {
    try
    {
      // For example, security context "default", category postfix "p", application "app" and model
      // "pm" give "runtimelog.default.p.app.pm".
      var loggerName = new StringBuilder(100)
              .append("runtimelog")
              .append('.')
              .append(getApplication().getSecurityContext().getName())
              .append('.')
              .append(category.getLoggerPostFix())
              .append('.')
              .append(getApplication().getName())
              .append('.')
              .append(getProcessModel().getName())
              .toString();
      return Logger.getLogger(loggerName);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Getting detailed runtime logger name failed, returning 'runtimelog' base logger instead.", ex);
      // The base logger returned here is also cached for this category by computeIfAbsent.
      return BASE_RUNTIME_LOGGER;
    }
  }
  
  @Override
  public boolean isSystem()
  {
    return Sudo.get(() -> getApplication().isSystem());
  }
  
  @Override
  public String toString()
  {
    return toString;
  }

  @Override
  public IProject getEclipseProject()
  {
    return appConfigManager.getResourcePersistencyService().getEclipseProject(projectName);
  }
  
  @Override
  public Project project()
  {
    return project.get();
  }

  private Project createProject()
  {
    // For example, "default$app$pm$3", built from the security context name and the cached
    // toString value.
    String id = getApplication().desc().securityContext().name() + "$" + toString;
    var versionName = getVersionName();
	  // The project is keyed by this version's data handle key, and its file system is rooted in
	  // the Eclipse project.
	  return new ProjectImpl(id, getName(), versionName, getDataHandle().getKey(),
		      projectName, EclipseProjectFileSystemProvider.create(getEclipseProject()));
  }

  @Override
  public int projectVersion()
  {
    return this.projectState.version();
  }
  
  @Override
  @MAttribute
  public String getProjectName()
  {
    return projectName;
  }

  @Override
  public ILibrary createLibrary(String id, QualifiedVersion version)
  {
    return getApplication().createLibraryForPmv(getKey(), id, version);
  }

  @Override
  public void deleteLibrary()
  {
    getApplication().deleteLibraryOfPmv(getKey());
  }

  @Override
  @MAttribute(type=Library.class, description="Information about the dependencies of the project that is deployed to this process model version.")
  public ILibrary getLibrary()
  {
    return getApplication().findLibraryForPmv(getKey());
  }

  @Override
  public String getLibraryId()
  {
    var library = getLibrary();
    if (library == null)
    {
      return null;
    }

    return library.getId();
  }

  @Override
  public String getLibraryVersion()
  {
    var library = getLibrary();
    if (library == null)
    {
      return null;
    }

    return library.getQualifiedVersion().toString();
  }

  @Override
  public List<IProcessModelVersion> getAllRelatedProcessModelVersions(ProcessModelVersionRelation relation)
  {
    // The "All" variants are transitive; getRelatedProcessModelVersions below returns only direct
    // relations.
    return switch(relation)
    {
      case REQUIRED -> getAllRequiredProcessModelVersions();
      case DEPENDENT -> getAllDependentProcessModelVersions();
    };
  }

  @Override
  public List<IProcessModelVersion> getRelatedProcessModelVersions(ProcessModelVersionRelation relation)
  {
    return switch(relation)
    {
      case REQUIRED -> getRequiredProcessModelVersions();
      case DEPENDENT -> getDependentProcessModelVersions();
    };
  }

  private List<IProcessModelVersion> getAllRequiredProcessModelVersions()
  {
    return appConfigManager.getRelatedPmvCache().getAllRequired(this);
  }

  private List<IProcessModelVersion> getAllDependentProcessModelVersions()
  {
    return appConfigManager.getRelatedPmvCache().getAllDependent(this);
  }

  private List<IProcessModelVersion> getDependentProcessModelVersions()
  {
    return appConfigManager.getRelatedPmvCache().getDependent(this);
  }

  /**
   * Provides the directly required {@link IProcessModelVersion}s.
   * <p>
   * This method does not compute the required {@link IProcessModelVersion}s transitively.
   * </p>
   * @return the directly required {@link IProcessModelVersion}s.
   * @see ILibrary#getRequiredLibraries()
   * @see ILibrary#getAllRequiredLibraries()
   */
  public List<IProcessModelVersion> getRequiredProcessModelVersions()
  {
    return appConfigManager.getRelatedPmvCache().getRequired(this);
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Delegates to the process model, which is cast to IAuthorisable.
    return ((IAuthorisable)processModel).getSecurityContext(tx);
  }

  @Override
  @MAttribute(description="Location of the project files")
  public URI getProjectUri()
  {
    IProject eclipseProject = IProcessModelVersionInternal.of(this).getEclipseProject();
    if (eclipseProject == null)
    {
      return null;
    }
    return eclipseProject.getLocationURI();
  }
  
  @Override
  public DiScopeObjectStore getDependencyInjectedObjects()
  {
    return dependencyInjectedObjects;
  }
  
  @Override
  public boolean isReady()
  {
    if (!projectState.isProjectReadyToUse())
    {
      return false;
    }
    try
    {
      // A deleted record makes getReleaseState throw, and that case is reported as not ready.
      return ReleaseState.READY_STATES.contains(getReleaseState());
    }
    catch (PersistentObjectDeletedException ex)
    {
      return false;
    }
  }

  private boolean isActive()
  {
    if (!projectState.isProjectReadyToUse())
    {
      return false;
    }
    try
    {
      return ReleaseState.ACTIVE_STATES.contains(getReleaseState());
    }
    catch (PersistentObjectDeletedException ex)
    {
      return false;
    }
  }
  
  @Override
  public void refreshProjectStatus()
  {
    projectState.refreshProjectStatus();
  }

  @Override
  public String getErrorMessage()
  {
    if (projectState.isProjectReadyToUse())
    {
      return appConfigManager.getPmvServiceManager().getErrorMessage(this);
    }
    // Before the project is ready, the message is the check's message followed by the project
    // directory.
    return projectState.message() + " " + getProjectDirectory();
  }

  private boolean hasAnyError()
  {
    // Any non-null message counts as an error, including the not-ready message from the project
    // check.
    if (getErrorMessage() != null)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public void ensureProjectExists()
  {
    PmvProject.ensureExists(this);
  }

  @Override
  public void updateProjectLocation(IProject eclipseProject)
  {
    PmvProject.updateLocation(this, eclipseProject);    
  }
  
  @Override
  public IProcessModelVersion toPmv()
  {
    return this;
  }

  @Override
  public List<String> isDeletable()
  {
    ArrayList<String> notDeletableMessages = new ArrayList<>();
    
    // Names of all transitive dependents joined with quote separators; the string is empty when
    // there are none.
    String requiredByPMVs = getAllDependentProcessModelVersions().stream().map(IProcessModelVersion::getName).collect(Collectors.joining("', '"));
    if (!requiredByPMVs.isEmpty())
    {
      notDeletableMessages.add("Is required by '"+requiredByPMVs+"'");
    }
    // Both reasons can appear in the list at once; an empty list means the version is deletable.
    if (!DELETABLE_RELEASE_STATES.contains(getReleaseState()))
    {
      notDeletableMessages.add("Is in state "+getReleaseState()+" but must be one of "+DELETABLE_RELEASE_STATES);
    }
    return notDeletableMessages;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Other internal views are unwrapped with toPmv before the persistence-level comparison.
    if (obj instanceof IProcessModelVersionInternal pmv)
    {
      return super.equals(pmv.toPmv());
    }
    return super.equals(obj);
  }
  
  @Override
  public void processModelVersionChanged()
  {
    // The event carries this version's id and its process model's key, so listeners can find both.
    var event = ApplicationConfigurationEvent.changed()
            .objectKind(IProcessModelVersion.class)
            .objectKey(getId())
            .objectParentKey(getParentKey())
            .toEvent();
    appConfigManager.notifyApplicationConfigurationEvent(event);
  }
}
