/*
 * Supplies the scripting class repository with two persistence-context classes per process model
 * version and caches them until that version's application or process model is deleted.
 * provideProjectIvyClasses resolves the version from the class loader holder's project under Sudo
 * and goes through the cache. Configuration events either refresh cached classes in place (a
 * changed version, or any data model change) or evict entries (a deleted application or process
 * model). The concurrent map is the only shared state, and both the provider path and the listener
 * callbacks read and write it.
 */
package ch.veltavan.ivy.process.data.persistence.internal.scripting;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.internal.PersistenceContext;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class PersistenceIvyScriptClassProvider implements IProjectIvyScriptClassProvider, IApplicationConfigurationListener, IResourceDataModelListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(PersistenceIvyScriptClassProvider.class);

  private final IProcessDataPersistenceServiceManager processDataPersistenceManager;
  /**
   * Values are the two-element lists built in getPersistenceIvyClasses; entries leave the map only
   * through clearPersistenceIvyClasses.
   */
  private final ConcurrentHashMap<IProcessModelVersion, Collection<IProjectSpecificIvyClass<?>>> persistenceIvyClassCache = new ConcurrentHashMap<>();

  public PersistenceIvyScriptClassProvider(IProcessDataPersistenceServiceManager processDataPersistenceManager)
  {
    this.processDataPersistenceManager = processDataPersistenceManager;
  }

  @Override
  public Collection<IProjectSpecificIvyClass<?>> provideProjectIvyClasses(IIvyScriptClassRepository classRepository, IIvyScriptProjectClassLoaderHolder classLoaderHolder)
  {
    try
    {
      return Sudo.call(() -> {
        // A null version is handled downstream by returning an empty list.
        IProcessModelVersion pmv = IProcessModelVersion.of(classLoaderHolder.project());
        return getPersistenceIvyClasses(pmv, classRepository);
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not provide the persistence ivy classes for the project", ex);
    }
  }

  private Collection<IProjectSpecificIvyClass<?>> getPersistenceIvyClasses(IProcessModelVersion pmv, IIvyScriptClassRepository classRepository)
  {
    if (pmv == null)
    {
      return Collections.emptyList();
    }

    // Two threads can both miss here and both build lists; putIfAbsent keeps the first one stored,
    // and the get below returns that stored list, so both callers receive the same instances.
    Collection<IProjectSpecificIvyClass<?>> persistenceClasses = persistenceIvyClassCache.get(pmv);
    if (persistenceClasses != null)
    {
      return persistenceClasses;
    }
    persistenceClasses = new ArrayList<>(2);
    // The interface and the implementation type are both registered, with the same manager and
    // version.
    persistenceClasses.add(new PersistenceContextIvyClass<>(IPersistenceContext.class, processDataPersistenceManager, pmv, classRepository));
    persistenceClasses.add(new PersistenceContextIvyClass<>(PersistenceContext.class, processDataPersistenceManager, pmv, classRepository));

    persistenceIvyClassCache.putIfAbsent(pmv, persistenceClasses);
    return persistenceIvyClassCache.get(pmv);
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void refreshPersistenceIvyClasses(IProcessModelVersion pmv)
  {
    Collection<IProjectSpecificIvyClass<?>> persistenceClasses = persistenceIvyClassCache.get(pmv);
    if (persistenceClasses != null)
    {
      for (IProjectSpecificIvyClass ivyClass : persistenceClasses)
      {
        // Each class is refreshed in place with its own Java type, so the cached instances are
        // kept rather than replaced.
        ivyClass.refresh(ivyClass.getJavaClass());
      }
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void refreshPersistenceIvyClasses()
  {
    // Used for data model changes: every cached version is refreshed, whichever project's model
    // changed.
    for (Collection<IProjectSpecificIvyClass<?>> persistenceClasses : persistenceIvyClassCache.values())
    {
      if (persistenceClasses != null)
      {
        for (IProjectSpecificIvyClass ivyClass : persistenceClasses)
        {
          ivyClass.refresh(ivyClass.getJavaClass());
        }
      }
    }
  }

  private void clearPersistenceIvyClasses(Collection<IProcessModelVersion> pmvs)
  {
    for (IProcessModelVersion pmv : pmvs)
    {
      persistenceIvyClassCache.remove(pmv);
    }
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Only three object kinds are handled; other kinds, and other modification kinds for these
    // three, are ignored.
    if (event.objectKind() == IApplication.class)
    {
      if (event.kind() == ModificationKind.DELETED)
      {
        applicationDeleted(event.objectKey());
      }
    }
    else if (event.objectKind() == IProcessModel.class)
    {
      if (event.kind() == ModificationKind.DELETED)
      {
        processModelDeleted(event.objectKey());
      }
    }
    else if (event.objectKind() == IProcessModelVersion.class)
    {
      if (event.kind() == ModificationKind.CHANGED)
      {
        processModelVersionChanged(event.objectKey());
      }
    }
  }

  private void processModelVersionChanged(Object objectKey)
  {
    // The map is keyed by version object, so all keys are scanned and matched by id.
    for (IProcessModelVersion pmv : persistenceIvyClassCache.keySet())
    {
      if (objectKey.equals(pmv.getId()))
      {
        refreshPersistenceIvyClasses(pmv);
      }
    }
  }

  private void processModelDeleted(final Object objectKey)
  {
    try
    {
      ArrayList<IProcessModelVersion> doDeletePvms = new ArrayList<>();
      for (IProcessModelVersion pmv : persistenceIvyClassCache.keySet())
      {
        try
        {
          // The event key must equal the model id under equals for a version to be evicted.
          if (objectKey.equals(pmv.getProcessModel().getId()))
          {
            doDeletePvms.add(pmv);
          }
        }
        catch (PersistentObjectDeletedException e)
        {
          // If the version's process model is already gone, navigating to it throws; such a
          // version is evicted as well.
          doDeletePvms.add(pmv);
        }
      }
      clearPersistenceIvyClasses(doDeletePvms);
    }
    catch (Exception ex)
    {
      // Other failures are only logged; because clearing runs after the loop, a failure inside it
      // leaves every entry in place.
      LOGGER.error("Cannot remove persistence ivy class of deleted process model [id={0}]", ex, objectKey);
    }
  }

  private void applicationDeleted(final Object objectKey)
  {
    try
    {
      ArrayList<IProcessModelVersion> doDeletePvms = new ArrayList<>();
      for (IProcessModelVersion pmv : persistenceIvyClassCache.keySet())
      {
        try
        {
          // Same matching as for process models, one level up at the application.
          if (objectKey.equals(pmv.getApplication().getId()))
          {
            doDeletePvms.add(pmv);
          }
        }
        catch (PersistentObjectDeletedException e)
        {
          doDeletePvms.add(pmv);
        }
      }
      clearPersistenceIvyClasses(doDeletePvms);
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot remove persistence ivy classes of deleted application [id={0}]", ex, objectKey);
    }
  }

  @Override
  public void dataModelChanged(IResourceDataModelEvent event)
  {
    // The event's contents are not inspected.
    refreshPersistenceIvyClasses();
  }

}
