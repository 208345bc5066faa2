/*
 * Represents one persisted process model of an application: a long-keyed persistent client object
 * whose data row holds the name and activity state. Its process model versions are children in the
 * version registry, keyed by this model's key. Instances are built only through the provider
 * returned by factory, and the constructor reads the owning application, the children accessor and
 * the name once. Version creation, version lookups and state changes run inside persistence
 * transactions obtained from tx(). The deletion check combines active dependent versions with
 * running cases, and the JMX annotations expose the name and the inherited state as bean
 * attributes.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelVersionData;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The placeholders in the object name are filled from this bean, so application.name and name come
 * from getApplication() and getName().
 */
@MBean(
  value = "ivy Engine:type=Process Model,application=#{application.name},name=#{name}", 
  description = "Provide information about a Process Model.")
public class ProcessModel extends PersistentClientObjectWithLongKey<ProcessModelData>
        implements IProcessModel, IAuthorisable
{
  /**
   * Supplies the persistency services, the version registry and the running-case check used below.
   */
  private final ApplicationConfigurationManager appConfigManager;
  /**
   * Looked up once from the parent key, which is taken as the application id; it stays null if the
   * repository finds no application with that id.
   */
  private final IApplicationInternal app;
  /**
   * Children accessor bound to this model's key, so every find and createChild through it only
   * sees versions of this model.
   */
  private final PersistentClientObjectChildren<ProcessModelVersionData, IProcessModelVersion, ProcessModelVersion>
    processModelVersions;
  /**
   * Read once in the constructor, so getName keeps returning this value even if the stored data
   * changes later.
   */
  private final String name;

  /**
   * The persistence layer calls the returned provider with a data handle for each instance it
   * needs; because the constructor is private, this is the only way to create a ProcessModel.
   */
  public static IPersistentClientObjectProvider<ProcessModelData, ProcessModel> factory(ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new ProcessModel(applicationConfigurationManager, handle);
  }
  
  /**
   * super must run first, because getParentKey and getData used below depend on the handle it
   * stores.
   */
  private ProcessModel(ApplicationConfigurationManager appConfigManager,
          IPersistentObjectHandle<ProcessModelData> dataHandle)
  {
    super(appConfigManager.getPersistencyService(), ProcessModelData.class, dataHandle);
    this.appConfigManager = appConfigManager;
    app = (IApplicationInternal)IApplicationRepository.instance().findById((Long)getParentKey()).orElse(null);
    processModelVersions = new PersistentClientObjectChildren<>(
            appConfigManager.getProcessModelVersionRegistry(), dataHandle.getKey());
    name = getData().getName();
  }

  @MAttribute
  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public IProcessModelVersion createProcessModelVersion(String projectName, Path projectDirectory, int version)
  {
    // Picking the version number, preparing the project directory and inserting the child row all
    // happen inside one transaction callback; the returned version is then used for the project
    // registration below.
    IProcessModelVersion pmv = tx().executeAndGet(tx -> {
      int versionNumber = calculateVersionNumber(tx, version);

      String pName = projectName;
      if (projectName == null) {
         // Without a project name, one is built from the ids, e.g. application 3, model 7 and
         // version 2 give "3_7_2".
         pName = getApplication().getId() + "_" + this.getId() + "_" + versionNumber;
      } 
      // A null directory is passed on as null; ensureExists returns the directory that is then
      // stored in the version data.
      String projectPath = projectDirectory == null ? null : projectDirectory.toAbsolutePath().toString();
      String projectDir = PmvProject.ensureExists(this, versionNumber, pName, projectPath);

      String projectHash = null;
      // A new version always starts INACTIVE and CREATED, with no project hash and the current
      // time as creation date.
      ProcessModelVersionData data = new ProcessModelVersionData(null, getId(), versionNumber,
              ActivityState.INACTIVE.intValue(), ReleaseState.CREATED.intValue(), 
              null, projectDir, pName, projectHash, new Date());
      return processModelVersions.createChild(tx, data);
    });
    // the application project that the project model of the version stands for: named like the
    // version's project, in its project directory (versions of the same project name share it)
    ApplicationRepository.instance().findById(getApplication().getId())
            .filter(app -> app.projects().find(pmv.getProjectName()) == null)
            .ifPresent(app -> app.projects().create(pmv.getProjectName(), Path.of(pmv.getProjectDirectory())));
    return pmv;
  }
  
  /**
   * A negative request means auto-numbering: the highest existing number plus one, e.g. existing
   * versions 1, 2 and 5 give 6, and no versions give 1. A number of zero or more is used as given,
   * but throws IllegalArgumentException if a version with that number already exists.
   */
  private int calculateVersionNumber(IPersistentTransaction tx, int versionNumber)
  {
    if (versionNumber < 0)
    {
      versionNumber = 0;
      for (IProcessModelVersion pmv : processModelVersions.find(tx).all())
      {
        int version = pmv.getVersionNumber();
        if (version > versionNumber)
        {
          versionNumber = version;
        }
      }
      versionNumber++;
    }
    else
    {
      ProcessModelVersion pmv = processModelVersions.find().withFilter(
              DbProcessModelVersionData.COLUMN_VERSION_NUMBER, versionNumber).any();
      if (pmv != null)
      {
        throw new IllegalArgumentException(
                "Process Model with Version " + versionNumber + " already exists.");
      }
    }
    return versionNumber;
  }

  @Override
  public List<IProcessModelVersion> getProcessModelVersions()
  {
    // Queries the registry on every call; nothing is cached here.
    return processModelVersions.find().all();
  }

  @Override
  public IProcessModelVersion findProcessModelVersion(int versionNumber)
  {
    return tx().executeAndGet(tx -> findProcessModelVersion(tx, versionNumber));
  }

  /**
   * Overload for callers already inside a transaction; returns null when no version has that
   * number.
   */
  protected IProcessModelVersion findProcessModelVersion(IPersistentTransaction tx, int versionNumber)
  {
    return (IProcessModelVersion) processModelVersions.find(tx).withFilter(
            DbProcessModelVersionData.COLUMN_VERSION_NUMBER, versionNumber).any();
  }

  /**
   * Loads all versions and is true when at least one of them is RELEASED.
   */
  public boolean hasReleasedProcessModelVersion()
  {
    return getProcessModelVersions().stream().anyMatch(pmv -> ReleaseState.RELEASED.equals(pmv.getReleaseState()));
  }

  @Override
  public IProcessModelVersion findProcessModelVersionByIdentifier(long versionId)
  {
    return processModelVersions.find().byId(versionId);
  }

  @Override
  public IProcessModelVersion getReleasedProcessModelVersion()
  {
    return tx().executeAndGet(this::getReleasedProcessModelVersion);
  }

  /**
   * Filters on the stored release-state column, so only a version whose state equals RELEASED is
   * returned, or null.
   */
  protected IProcessModelVersion getReleasedProcessModelVersion(IPersistentTransaction tx)
  {
    return (IProcessModelVersion) processModelVersions.find(tx).withFilter(
            DbProcessModelVersionData.COLUMN_RELEASE_STATE, ReleaseState.RELEASED.intValue()).any();
  }

  @Override
  public ActivityState getActivityState()
  {
    // The state is stored as an int and mapped back to the enum on each call.
    return ActivityState.valueOf(getData().getState());
  }

  /**
   * Only INACTIVE or LOCKED models are switched to ACTIVE; an already active model is left as it
   * is and no data is written.
   */
  @Override
  public void activate()
  {
    tx().executeAndGet(tx -> {
      ProcessModelData data = getData(tx);
      if (data.getState() == ActivityState.INACTIVE.intValue()
              || data.getState() == ActivityState.LOCKED.intValue())
      {
        data = data.setState(ActivityState.ACTIVE.intValue());
        writeData(tx, data);
      }
      return null;
    });
  }

  /**
   * ACTIVE and LOCKED both become INACTIVE; an inactive model is not written again.
   */
  @Override
  public void deactivate()
  {
    tx().execute(tx -> {
      ProcessModelData data = getData(tx);
      if (data.getState() == ActivityState.ACTIVE.intValue()
              || data.getState() == ActivityState.LOCKED.intValue()) 
      { 
        data = data.setState(ActivityState.INACTIVE.intValue());
        writeData(tx, data);
      }
    });
  }

  /**
   * Only an ACTIVE model becomes LOCKED, so locking an INACTIVE model leaves it inactive.
   */
  @Override
  public void lock()
  {
    tx().execute(tx -> {
      ProcessModelData data = getData(tx);
      if (data.getState() == ActivityState.ACTIVE.intValue()) 
      { 
        data = data.setState(ActivityState.LOCKED.intValue());
        writeData(tx, data);
      }
    });
  }
  
  @Override
  public String getFileDirectory()
  {
    // E.g. an application directory /apps/demo and the name Orders give /apps/demo/Orders on a
    // system with "/" as separator.
    return app.getFileDirectory() + File.separator + name;
  }

  @Override
  public IApplicationInternal getApplication()
  {
    return app;
  }

  /**
   * INACTIVE on either side wins, then LOCKED on either side, otherwise ACTIVE; e.g. an ACTIVE
   * model in a LOCKED application gives LOCKED.
   */
  @MAttribute(description = "Merged activity state of the process model and the application it belongs to.")
  @Override
  public ActivityState getInheritedActivityState()
  {
    ActivityState appActivityState = getApplication().getActivityState();
    ActivityState pmActivityState = getActivityState();
    if (pmActivityState == ActivityState.INACTIVE || appActivityState == ActivityState.INACTIVE)
    {
      return ActivityState.INACTIVE;
    }
    else if (pmActivityState == ActivityState.LOCKED || appActivityState == ActivityState.LOCKED)
    {
      return ActivityState.LOCKED;
    }
    return ActivityState.ACTIVE;
  }

  @Override
  public ActivityOperationState getActivityOperationState()
  {
    return ActivityOperationState.getActivityOperationState(
            getInheritedActivityState(), isActivityStateOperationInProgress(), false);
  }

  /**
   * True if any version reports an operation in progress; each version is cast to
   * ProcessModelVersion, so every version must be that class.
   */
  public boolean isActivityStateOperationInProgress()
  {
    return getProcessModelVersions().stream().map(pmv -> (ProcessModelVersion) pmv)
            .anyMatch(ProcessModelVersion::isActivityStateOperationInProgress);
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // A process model has no security context of its own; it uses the one of its application.
    return ((IAuthorisable) app).getSecurityContext(tx);
  }

  public IResourcePersistencyService getResourcePersistencyService()
  {
    return appConfigManager.getResourcePersistencyService();
  }

  /**
   * An empty list means the model may be deleted; each entry is one reason that blocks it, as used
   * by ProcessModelDeletion.delete.
   */
  @Override
  public List<String> isDeletableInternal()
  {
    // Copied into an ArrayList because Stream.toList returns an unmodifiable list and a
    // running-case message may still be added.
    ArrayList<String> notDeletableMessages = new ArrayList<>(getActiveDependentProcessModelVersions().entrySet().stream()
            .map(entry -> notDeletableMessage(entry.getKey(), entry.getValue()))
            .toList());
    if (hasRunningCases())
    {
      notDeletableMessages.add("'" + getName() + "' has running cases");
    }

    return notDeletableMessages;
  }

  private boolean hasRunningCases()
  {
    return tx().executeAndGet(tx -> appConfigManager.hasRunningCases(tx, this));
  }

  /**
   * Only versions whose own state is ACTIVE are checked, and a version is put in the map only if
   * at least one of its DEPENDENT related versions is ACTIVE too.
   */
  public Map<IProcessModelVersion, List<IProcessModelVersion>> getActiveDependentProcessModelVersions()
  {
    Map<IProcessModelVersion, List<IProcessModelVersion>> result = new HashMap<>();
    var activePMVs = processModelVersions.find()
            .withFilter(DbProcessModelVersionData.COLUMN_STATE, ActivityState.ACTIVE.intValue())
            .all();
    activePMVs.forEach(pmv -> {
      List<IProcessModelVersion> activeDependentPMVs = activeDependentProcessModelVersions(pmv);
      if (!activeDependentPMVs.isEmpty())
      {
        result.put(pmv, activeDependentPMVs);
      }
    });
    return result;
  }

  private List<IProcessModelVersion> activeDependentProcessModelVersions(IProcessModelVersion pmv)
  {
    return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream()
            .filter(p -> p.getActivityState() == ActivityState.ACTIVE)
            .toList();
  }

  /**
   * E.g. version "v1" required by "v2" and "v3" gives "'v1' is required by 'v2', 'v3'".
   */
  private String notDeletableMessage(IProcessModelVersion pmv, List<IProcessModelVersion> requiredByPMVs)
  {
    String requiredByPMVsString = requiredByPMVs.stream().map(IProcessModelVersion::getName).collect(Collectors.joining("', '"));
    return "'" + pmv.getName() + "' is required by '" + requiredByPMVsString + "'";
  }
}
