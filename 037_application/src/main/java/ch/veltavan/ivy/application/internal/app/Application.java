/*
 * Wraps one persisted application record and exposes its process models and libraries as
 * persistent children keyed by the application's key, along with its configuration, directories,
 * attributes, business calendar and system events. The constructor derives the name, system flag,
 * context path, root directory and data directory once from the stored data and the security
 * context. Configuration is built lazily under CONFIG_LOCK by startConfig, which also sets
 * rootFilesDir, so file-area lookups need the configuration started first. Activity-state changes
 * run as permission-checked read-modify-write transactions, and library lookups pick the highest
 * qualified version that passes a filter.
 */
package ch.veltavan.ivy.application.internal.app;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.path.DefaultDemoAppDirectory;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.internal.BusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.internal.BusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.internal.AppSystemEventDispatcher;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.Library;
import ch.veltavan.ivy.application.internal.LibrarySpecification;
import ch.veltavan.ivy.application.internal.ProcessModel;
import ch.veltavan.ivy.application.internal.ProcessModelDeletion;
import ch.veltavan.ivy.application.internal.config.AppConfigurationBuilder;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.db.DbLibraryData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelData;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionBound;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.system.AbstractConfigurationPropertyConfig;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.log.Logger;
import ch.veltavan.util.attribute.impl.AttributeStore;
import ch.veltavan.util.net.UriBuilder;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * This is the Application-data-object-wrapper.
*/
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
@SuppressWarnings("restriction")
public class Application extends PersistentClientObject<ApplicationData>
        implements IApplicationInternal, IAuthorisable
{
  /**
   * Orders libraries by qualified version only, so a TreeSet built with it treats two libraries
   * with equal versions as one element.
   */
  private static class LibraryVersionComparator implements Comparator<ILibrary>
  {
    @Override
    public int compare(ILibrary lib1, ILibrary lib2)
    {
      return lib1.getQualifiedVersion().compareTo(lib2.getQualifiedVersion());
    }
  }

  private static final Logger LOGGER = Logger.getPackageLogger(Application.class);
  public static final String BUSINESS_CALENDAR = "BusinessCalendar";
  /**
   * The final fields on this and the next three lines are fixed in the constructor and never
   * recomputed, even if configuration or engine settings change later.
   */
  private final boolean isSystem;
  private final String appName;
  private final String contextPath;
  private final Path rootDir;
  /**
   * Null until startConfig runs; getFolderInRoot resolves against it.
   */
  private volatile Path rootFilesDir;
  /**
   * Read without the lock on the fast path of getConfiguration; assigned only inside CONFIG_LOCK.
   */
  private volatile IConfiguration appConfiguration;
  /**
   * Guards building and replacing appConfiguration and rootFilesDir; Java monitors are reentrant,
   * so startConfig can call getConfiguration while holding it.
   */
  private final Object CONFIG_LOCK = new Object();
  /**
   * Process model and library children are both scoped to this application's key.
   */
  private final PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private final PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  private final ApplicationConfigurationManager appConfigManager;
  /**
   * In-memory attributes only; they are not written through the persistence layer.
   */
  private final AttributeStore<Object> attributeStore = new AttributeStore<>();
  private final AppSystemEventDispatcher systemEventDispatcher = new AppSystemEventDispatcher(this);
  private final BusinessCalendarSettings businessCalendarConfigurationSettings;
  private static final String FILE_AREA_DIRECTORY_PREFIX = "files";
  /**
   * Same base as the last fallback in getAppRootFilesDir, which appends "files" to it.
   */
  private final Path dataDir;

  /**
   * Provider used by the persistence layer to wrap each loaded ApplicationData handle in a new
   * Application bound to the given manager.
   */
  public static IPersistentClientObjectProvider<ApplicationData, Application> factory(
          ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new Application(applicationConfigurationManager, handle);
  }

  private Application(ApplicationConfigurationManager appConfigManager, IPersistentObjectHandle<ApplicationData> dataHandle)
  {
    super(appConfigManager.getPersistencyService(), ApplicationData.class, dataHandle);
    this.businessCalendarConfigurationSettings = new BusinessCalendarSettings(this);
    this.processModels = new PersistentClientObjectChildren<>(
            appConfigManager.getProcessModelRegistry(), dataHandle.getKey());
    this.libraries = new PersistentClientObjectChildren<>(
            Library.factory(appConfigManager),
            appConfigManager.getPersistencyService().getClassPersistencyService(LibraryData.class),
            dataHandle.getKey());
    this.appConfigManager = appConfigManager;

    // The order below matters: toContextPath and getAppRootDir read appName and isSystem, so those
    // must be set first.
    String nameInDb = getData().getName();
    // The match is case-insensitive, so a stored "SYSTEM" is also the system app and its name is
    // normalised to lower case.
    isSystem = "system".equalsIgnoreCase(nameInDb);
    appName = isSystem ? "system" : nameInDb;
    contextPath = toContextPath(isSystem);
    rootDir = getAppRootDir().toAbsolutePath();
    dataDir = getSecurityContext().dataDir().resolve("apps").resolve(getName());
  }

  /**
   * For a non-system app the name is appended to the security context path, adding a slash only if
   * missing: "/ivy" gives "/ivy/crm", and "/" gives "/crm". The system app uses the context path
   * unchanged.
   */
  private String toContextPath(boolean isSystemApp)
  {
    String path = getSecurityContext().contextPath();
    if (isSystemApp)
    {
      return path;
    }
    return Strings.CS.appendIfMissing(path, "/") + appName;
  }

  @Override
  public IProperty getConfigurationProperty(String name)
  {
    IConfiguration config = getConfiguration();
    // Returns null when the key has no value in the configuration, instead of an empty property.
    return config.get(name).isPresent() ? new AbstractConfigurationPropertyConfig(config, name, name, null) : null;
  }

  @Override
  public IConfiguration getConfiguration()
  {
    // Double-checked initialisation: the unlocked check avoids locking once built, and the second
    // check inside the lock keeps two threads from each building a configuration.
    if (appConfiguration != null)
    {
      return appConfiguration;
    }

    synchronized (CONFIG_LOCK)
    {
      if(appConfiguration != null)
      {
        return appConfiguration;
      }
      startConfig();
      return appConfiguration;
    }
  }
  
  @Override
  public void stopAllConfigurations()
  {
    // Does nothing if the configuration was never built, and leaves the stopped instance in the
    // field.
    if (appConfiguration != null)
    {
      appConfiguration.stop();
    }
  }

  public void stop()
  {
    stopAllConfigurations();
  }

  /**
   * Each call builds a fresh configuration and registers another OverrideProject listener on it.
   */
  public void startConfig()
  {
    synchronized (CONFIG_LOCK)
    {
      appConfiguration = new AppConfigurationBuilder(this).toConfiguration();
      // Must follow the assignment above: getAppRootFilesDir reads getConfiguration, which returns
      // the new field; if this ran first it would find null and enter startConfig again.
      rootFilesDir = getAppRootFilesDir().toPath().toAbsolutePath();
      listenOnOverrideProjectConfigChange();
    }
  }

  @Override
  public void startAllConfigurations()
  {
    // Builds the configuration if needed, reloads its sources with the flag set to true, and then
    // starts it.
    reloadConfig();
    getConfiguration().start();
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationActivate PERMISSION OR OWNS ApplicationActivate@SYSTEM PERMISSION")
  public void activate()
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        ApplicationData data = getData(tx);
        // INACTIVE or LOCKED becomes ACTIVE; an app that is already ACTIVE keeps its data
        // unchanged.
        if (data.getState() == ActivityState.INACTIVE.intValue() ||
            data.getState() == ActivityState.LOCKED.intValue())
        {
          data = data.setState(ActivityState.ACTIVE.intValue());
          writeData(tx, data);
        }
      });
      // Runs after the transaction and regardless of whether the state changed. It calls the
      // manager directly, so the system-app check in ensureWebappContextIsRunning does not apply
      // here.
      appConfigManager.ensureWebappContextIsRunning(this);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationDeactivate PERMISSION OR OWNS ApplicationDeactivate@SYSTEM PERMISSION")
  public void deactivate()
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        ApplicationData data = getData(tx);
        // ACTIVE or LOCKED becomes INACTIVE; the web app context is not stopped here.
        if (data.getState() == ActivityState.ACTIVE.intValue() ||
            data.getState() == ActivityState.LOCKED.intValue())
        {
          data = data.setState(ActivityState.INACTIVE.intValue());
          writeData(tx, data);
        }
      });
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationLock PERMISSION OR OWNS ApplicationLock@SYSTEM PERMISSION")
  public void lock()
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        ApplicationData data = getData(tx);
        // Only ACTIVE can be locked; INACTIVE stays INACTIVE.
        if (data.getState() == ActivityState.ACTIVE.intValue())
        {
          data = data.setState(ActivityState.LOCKED.intValue());
          writeData(tx, data);
        }
      });
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelCreate PERMISSION OR OWNS ProcessModelCreate@SYSTEM PERMISSION")
  public IProcessModel createProcessModel(final String processModelName)
  {
    // The cast is needed because Secure.exec returns the lambda result untyped.
    return (IProcessModel) new Secure(this) {}.exec(() -> processModels.tx().executeAndGet(transaction -> {
      // The name is validated inside the transaction before any data is built, so an invalid name
      // throws before a child is created.
      CommonFormats.APPLICATION_PROCESS_MODEL_NAME.checkAndThrow(processModelName);
      // New process models always start INACTIVE and belong to this application's id.
      var data = new ProcessModelData(
              null, getId(), processModelName, ActivityState.INACTIVE.intValue());
      ProcessModel processModel = processModels.createChild(data);
      LOGGER.debug("Create process model {0}", processModelName);
      return processModel;
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelDelete PERMISSION OR OWNS ProcessModelDelete@SYSTEM PERMISSION")
  public void deleteProcessModel(final String processModelName)
  {
    new Secure(this) {}.exec(() -> {
      // The model is looked up by name first and the result is passed to ProcessModelDeletion as
      // found.
      new ProcessModelDeletion(processModels).delete(findProcessModel(processModelName));
    });
  }

  @Override
  public void forceDeleteProcessModel(final String processModelName)
  {
    // Unlike deleteProcessModel, this runs without a Secure wrapper or permission annotation.
    new ProcessModelDeletion(processModels).forceDelete(findProcessModel(processModelName));
  }

  @Override
  public IProcessModel findProcessModel(Object identifier)
  {
    return this.processModels.find().byId(identifier);
  }

  @Override
  public IProcessModel findProcessModel(String processModelName)
  {
    // Opens its own transaction and delegates to the transactional overload.
    return this.processModels.tx().executeAndGet(tx -> findProcessModel(tx, processModelName));
  }

  public IProcessModel findProcessModel(IPersistentTransaction tx, String processModelName)
  {
    return this.processModels.find(tx)
            .withFilter(DbProcessModelData.COLUMN_NAME, processModelName)
            .any();
  }

  @Override
  public IProcessModelVersion findProcessModelVersion(String processModelVersionUrl)
  {
    // The text is split at the first '$': "orders$3" looks up model "orders" and version number 3.
    // Without '$' the released version of the named model is returned. A non-numeric suffix such
    // as "orders$" or "a$b$2" makes Integer.parseInt throw NumberFormatException.
    final int index = processModelVersionUrl.indexOf('$');
    if (index >= 0)
    {
      String processModelName = processModelVersionUrl.substring(0, index);
      String versionNumber = processModelVersionUrl.substring(index + 1);

      IProcessModel processModel = findProcessModel(processModelName);
      if (processModel == null)
      {
        return null;
      }
      return processModel.findProcessModelVersion(Integer.parseInt(versionNumber));
    }
    IProcessModel processModel = findProcessModel(processModelVersionUrl);
    if (processModel == null)
    {
      return null;
    }
    return processModel.getReleasedProcessModelVersion();
  }

  @Override
  public IProcessModelVersion findProcessModelVersion(Object identifier)
  {
    // The lookup is engine-wide, so the result is discarded when it belongs to a different
    // application.
    IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(identifier);
    if (pmv != null && this.equals(pmv.getApplication()))
    {
      return pmv;
    }
    return null;
  }

  @Override
  public File getFileArea()
  {
    return getFolderInRoot("application").toFile();
  }

  private Path getFolderInRoot(String postFix)
  {
    // Requires startConfig to have run, because rootFilesDir is set only there. Directories are
    // created on first access, and an IOException is rethrown unchecked.
    Path newDir = rootFilesDir.resolve(postFix);
    if (!Files.exists(newDir))
    {
      try
      {
        Files.createDirectories(newDir);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return newDir;
  }

  @Override
  public File getSessionFileArea(ISession session)
  {
    // The path comes from the session alone; nothing about this application goes into it.
    return SessionFiles.pathOf(session).toFile();
  }

  @Override
  public String getFileDirectory()
  {
    return rootDir.toAbsolutePath().toString();
  }

  @Override
  public Path getDirectory()
  {
    return rootDir;
  }

  @Override
  public Path getDataDirectory()
  {
    return dataDir;
  }

  private File getAppRootFilesDir()
  {
    // Resolution order: DEMO or embedded designer mode gets a timestamped work directory, then the
    // app's own Data.FilesDirectory, then the engine-wide one, then the security context data
    // directory.
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED))
    {
      // DEMO-Mode OR Designer-Embedded-Mode :
      // creates a new timestamped directory in the work area every time
      String suffix = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date());
      var workDir = IFileAccess.instance().work();
      return workDir.resolve(getName()).resolve(FILE_AREA_DIRECTORY_PREFIX + "-" + suffix).toFile();
    }

    String optAppDataFilesDir = getConfiguration().getOrDefault("Data.FilesDirectory");
    if (StringUtils.isNotEmpty(optAppDataFilesDir))
    {
      // An app-level value is used as is, with no app name appended.
      return new File(optAppDataFilesDir);
    }

    // fall back to the engine wide files directory
    String optEngineDataFilesDir = IConfiguration.instance().getOrDefault("Data.FilesDirectory");
    if (StringUtils.isNotEmpty(optEngineDataFilesDir))
    {
      // An engine-wide value is shared by all apps, so "<name>/files" is appended: "/data" for app
      // "crm" gives "/data/crm/files".
      return new File(optEngineDataFilesDir, getName() + "/" + FILE_AREA_DIRECTORY_PREFIX);
    }

    return getSecurityContext().dataDir().resolve("apps").resolve(getName()).resolve(FILE_AREA_DIRECTORY_PREFIX).toFile();
  }

  /**
   * Called from the constructor; the constructor keeps the result in rootDir, so later calls are
   * not needed for normal use.
   */
  public final Path getAppRootDir()
  {
    if (isSystem())
    {
      return IFileAccess.instance().root()
              .resolve("system")
              .resolve("application");
    }

    if (EngineMode.is(EngineMode.DEMO))
    {
      return DefaultDemoAppDirectory.get().resolve(getName());
    }

    if (EngineMode.is(EngineMode.BUILD))
    {
      try
      {
        // Each call in BUILD mode creates a new temporary directory, emptied and deleted when the
        // JVM exits.
        return TemporaryDirectory.create()
                .prefix("BuildApp")
                .cleanAndDeleteOnExit()
                .toPath();
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    String appRootDir = IConfiguration.instance().getOrDefault("Data.AppDirectory");
    // Non-system apps in normal mode sit under the configured Data.AppDirectory, one subdirectory
    // per app name.
    return Path.of(appRootDir).resolve(getName());
  }

  @Override
  @MAttribute
  public String getName()
  {
    return appName;
  }

  @Override
  public List<IProcessModel> getProcessModels()
  {
    return this.processModels.find().all();
  }

  @Override
  public Stream<IProcessModelVersion> getProcessModelVersions()
  {
    // Filters the manager's full version list down to versions whose application equals this one.
    return appConfigManager.getProcessModelVersions().stream()
            .filter(pmv -> this.equals(pmv.getApplication()));
  }

  @Override
  public List<IProcessModel> getProcessModelsSortedByName()
  {
    // Sorts a copy case-insensitively, so "alpha" comes before "Beta" and the list from
    // getProcessModels is left unchanged.
    List<IProcessModel> sortedPms = new ArrayList<>(getProcessModels());
    Collections.sort(sortedPms, (pm1, pm2) -> pm1.getName().compareToIgnoreCase(pm2.getName()));
    return sortedPms;
  }

  @Override
  @MAttribute(description="True if the current application is the system  application, otherwise false")
  public boolean isSystem()
  {
    return isSystem;
  }

  @Override
  public ActivityState getActivityState()
  {
    // The state is stored as an int and mapped back to the enum on each call.
    return ActivityState.valueOf(getData().getState());
  }

  @Override
  @MAttribute
  public long getId()
  {
    // Unboxes the persistent key, so it throws if the key is null.
    return getKey();
  }

  @Override
  public Long getKey()
  {
    return (Long) super.getKey();
  }

  @Override
  public ActivityOperationState getActivityOperationState()
  {
    return ActivityOperationState
        .getActivityOperationState(getActivityState(), isActivityStateOperationInProgress(), false);
  }

  private boolean isActivityStateOperationInProgress()
  {
    // Every child is cast to ProcessModel; the result is true as soon as any model reports an
    // operation in progress.
    return getProcessModels().stream()
        .map(ProcessModel.class::cast)
        .anyMatch(ProcessModel::isActivityStateOperationInProgress);
  }

  @Override
  @MAttribute(type = Library.class, description = "All libraries that are available in this application.")
  public List<ILibrary> getLibraries()
  {
    return libraries.find().all();
  }

  public ILibrary findLibraryForPmv(Object pmvKey)
  {
    return libraries.find()
            .withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey)
            .any();
  }

  public void deleteLibraryOfPmv(final Object pmvKey)
  {
    // The lookup and the delete share one transaction; the lambda returns null only because
    // executeAndGet needs a value, and nothing happens when no library matches.
    tx().executeAndGet(tx -> {
      var library = libraries.find(tx).withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey).any();
      if (library != null)
      {
        libraries.deleteChild(tx, library.getKey());
      }
      return null;
    });
  }

  public ILibrary createLibraryForPmv(Long key, String id, QualifiedVersion version)
  {
    // The new library belongs to this application's id, and its version is stored in raw string
    // form.
    var data = new LibraryData(null, getId(), key, id, version.getRawVersion(), "", id, "");
    return libraries.createChild(data);
  }

  public SortedSet<ILibrary> findMatchingLibraries(IPersistentTransaction tx, LibrarySpecification specification)
  {
    // Because of LibraryVersionComparator, a second library with the same qualified version is not
    // added, and the set iterates from lowest to highest version.
    SortedSet<ILibrary> matchingLibraries = new TreeSet<>(new LibraryVersionComparator());
    List<ILibrary> versions = libraries.find(tx)
            .withFilter(DbLibraryData.COLUMN_ID, specification.getId())
            .all();
    for (ILibrary library : versions)
    {
      // A library qualifies only if it is productively available and its version fits the
      // specification, checked in the same transaction.
      if (((Library)library).isProductiveAvailable() &&
              specification.fitsVersionSpecification(tx, library.getQualifiedVersion()))
      {
        matchingLibraries.add(library);
      }
    }
    return matchingLibraries;
  }

  public Object getAttribute(String attributeName)
  {
    return attributeStore.getAttribute(attributeName);
  }

  public Set<String> getAttributeNames()
  {
    return attributeStore.getAttributeNames();
  }

  /**
   * Writing and removing attributes need permissions, while reading them and listing their names
   * do not.
   */
  @PermissionCheck("SESSION OWNS ApplicationDeleteAttribute PERMISSION OR OWNS ApplicationDeleteAttribute@SYSTEM PERMISSION")
  public Object removeAttribute(final String attributeName)
  {
    return new Secure(this) {}.exec(() -> attributeStore.removeAttribute(attributeName));
  }

  @PermissionCheck("SESSION OWNS ApplicationWriteAttribute PERMISSION OR OWNS ApplicationWriteAttribute@SYSTEM PERMISSION")
  public Object setAttribute(final String attributeName, final Object attributeValue)
  {
    return new Secure(this) {}.exec(() -> attributeStore.setAttribute(attributeName, attributeValue));
  }

  public void addSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    systemEventDispatcher.addListener(categories, listener);
  }

  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener)
  {
    systemEventDispatcher.removeListener(categories, listener);
  }

  /**
   * Returns the dispatcher's status, whereas sendSystemEventInternal discards any result.
   */
  public ISystemEventDispatcher.DispatchStatus sendSystemEvent(SystemEvent<?> event)
  {
    return systemEventDispatcher.send(event);
  }

  public void sendSystemEventInternal(SystemEvent<?> event)
  {
    systemEventDispatcher.sendInternal(event);
  }

  @Override
  public ILibrary findLibrary(String libraryId, QualifiedVersion minVersion, QualifiedVersion maxVersion)
  {
    // Both bounds are inclusive, so a range from 1.0 to 2.0 accepts 2.0 itself.
    var minVersionBound = new VersionBound(minVersion, true);
    var maxVersionBound = new VersionBound(maxVersion, true);
    var versionRange = new VersionRange(minVersionBound, maxVersionBound);
    return findLibrary(libraryId, versionRange);
  }

  @Override
  public ILibrary findLibrary(String libraryId, VersionRange versionRange)
  {
    return findLatestLibrary(libraryId, library -> versionRange.isVersionInRange(library.getQualifiedVersion()));
  }

  @Override
  public ILibrary findReleasedLibrary(String libraryId)
  {
    return findLatestLibrary(libraryId, library -> library.getProcessModelVersion().getReleaseState() == ReleaseState.RELEASED);
  }

  /**
   * Returns the highest-versioned library with the given id that passes the filter, or null when
   * none does.
   */
  private ILibrary findLatestLibrary(String libraryId, Predicate<ILibrary> filter)
  {
    return tx().executeAndGet(tx -> {
      ILibrary resolved = null;
      var versions = libraries.find(tx).withFilter(DbLibraryData.COLUMN_ID, libraryId).all();
      for (ILibrary library : versions)
      {
        // The filter is only tested on libraries newer than the current best. With versions 1, 3,
        // 2 and a filter that rejects 3: 1 is taken, 3 is rejected and 2 replaces 1. On equal
        // versions the first one found is kept.
        if (resolved == null || resolved.getQualifiedVersion().isLessThan(library.getQualifiedVersion()))
        {
          if (filter.test(library))
          {
            resolved = library;
          }
        }
      }
      return resolved;
    });
  }

  /**
   * Reverse-dependency lookup: scans every library in this app and collects each required-library
   * specification that names the given id and accepts the given version.
   */
  public List<ILibrarySpecification> findSpecificationsWhichRequireLibrary(String requiredLibraryId, QualifiedVersion qualifiedVersion)
  {
    return tx().executeAndGet(tx -> {
      List<ILibrarySpecification> matchingSpecifications = new ArrayList<ILibrarySpecification>();
      for (ILibrary library : libraries.find(tx).all())
      {
        for (ILibrarySpecification requiredLibrarySpecification : library.getRequiredLibrarySpecifications())
        {
          // Objects.equals treats two null ids as a match.
          boolean specificationMatchesLibraryId =
                  Objects.equals(requiredLibrarySpecification.getId(), requiredLibraryId);
          if (specificationMatchesLibraryId)
          {
            boolean speficiationFitsVersion = ((LibrarySpecification) requiredLibrarySpecification)
                    .fitsVersionSpecification(tx, qualifiedVersion);
            if (speficiationFitsVersion)
            {
              matchingSpecifications.add(requiredLibrarySpecification);
            }
          }
        }
      }
      return matchingSpecifications;
    });
  }

  @Override
  public BusinessCalendarSettings getBusinessCalendarSettings()
  {
    return businessCalendarConfigurationSettings;
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    // A missing BusinessCalendar key passes null to the settings lookup.
    var name = getConfiguration().get(BUSINESS_CALENDAR).orElse(null);
    var settings = getBusinessCalendarSettings();
    BusinessCalendarConfiguration businessCalendarConfiguration = settings.findBusinessCalendarConfiguration(name);

    // A new calendar object is built on every call from the current configuration value.
    return new DefaultBusinessCalendar(settings, businessCalendarConfiguration);
  }

  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    // The calendar's name, or null, is written into this app's configuration under
    // BusinessCalendar.
    var calendarName = DefaultBusinessCalendar.getNameOrNull(calendar);
    getConfiguration().set(BUSINESS_CALENDAR,calendarName);
  }

  private void listenOnOverrideProjectConfigChange()
  {
    // The event is built once and the same instance is sent for every later change of
    // OverrideProject.
    var event = ApplicationConfigurationEvent.changed()
            .objectKind(IConfiguration.class)
            .objectKey(getId())
            .toEvent();
    // Called from startConfig under CONFIG_LOCK, so this getConfiguration returns the
    // configuration that was just assigned.
    getConfiguration()
            .listen("OverrideProject")
            .to(newValue -> appConfigManager.notifyApplicationConfigurationEvent(event));
  }

  @Override
  public String getContextPath()
  {
    return contextPath;
  }

  @Override
  public void reloadConfig()
  {
    // Reloads from freshly built sources; the flag is true here and false in
    // reloadDontNotifyCluster.
    getConfiguration().reload(new AppConfigurationBuilder(this).configSources(), true);
  }

  @Override
  public void reloadDontNotifyCluster()
  {
    getConfiguration().reload(new AppConfigurationBuilder(this).configSources(), false);
  }

  @Override
  public ISecurityDescriptor getSecurityDescriptor()
  {
    // Runs the descriptor lookup inside Sudo and a transaction; the cast is needed because
    // executeAndGet returns the value untyped.
    return Sudo.get(() -> (ISecurityDescriptor)tx().executeAndGet(this::getSecurityDescriptor));
  }

  private ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction tx)
  {
    return getSecurityContext().getSecurityDescriptor(tx);
  }

  @Override
  public ISecurityContextInternal getSecurityContext()
  {
    long id = getData().getSecuritySystemId();
    // Resolved anew on each call from the stored security system id; orElseThrow throws
    // NoSuchElementException when no context has that id.
    return (ISecurityContextInternal) ISecurityContextRepository.instance().getById(id).orElseThrow();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction is ignored; this is the same lookup as the parameterless overload.
    return getSecurityContext();
  }

  @Override
  public void ensureWebappContextIsRunning()
  {
    // The system app never gets a web app context started through this method.
    if (isSystem)
    {
      return;
    }
    appConfigManager.ensureWebappContextIsRunning(this);
  }

  @Override
  public void stopWebAppContext()
  {
    appConfigManager.stopWebappContext(this);
  }

  @Override
  public WebLink getHomeLink()
  {
    // The link carries only the context path, for example "/ivy/crm".
    URI uri = UriBuilder.create()
            .path(getContextPath())
            .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public WebLink getDevWorkflowLink()
  {
    URI uri = UriBuilder.create()
            .path(DevWfUiUrlPath.toHomePath(getSecurityContext()))
            .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public boolean hasAnyActiveAndReleasedPmv()
  {
    // Checks only each model's released version, skipping models with none, and is true if any of
    // them is ACTIVE.
    return getProcessModels().stream()
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(Objects::nonNull)
            .anyMatch(pmv -> pmv.getActivityOperationState() == ActivityOperationState.ACTIVE);
  }

  @Override
  public boolean hasProjectsToConvert()
  {
    // count walks the whole stream even though one match would be enough.
    if (releasedOrDeprecatedPmvs().count() > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public void convertProjects(Consumer<String> log)
  {
    // The list is taken in full before the first conversion, so conversions cannot change which
    // versions are visited.
    var pmvs = releasedOrDeprecatedPmvs().toList();
    for (IProcessModelVersion pmv : pmvs)
    {
      ((IProcessModelVersionInternal)pmv).convertProject(log);
    }
  }

  private Stream<IProcessModelVersion> releasedOrDeprecatedPmvs()
  {
    // Keeps RELEASED or DEPRECATED versions of this app that also report they can be converted.
    return getProcessModelVersions()
            .filter(pmv -> pmv.getReleaseState() == ReleaseState.DEPRECATED || pmv.getReleaseState() == ReleaseState.RELEASED)
            .filter(pmv -> ((IProcessModelVersionInternal)pmv).canBeConverted());
  }
}
