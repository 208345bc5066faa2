/*
 * Caches, per process model version, two lists of the process model versions it requires: one
 * built from its library's getAllRequiredLibraries and one from getRequiredLibraries. Each lookup
 * reads its map under that map's own monitor and evaluates a miss outside the lock. It then stores
 * the result only if no invalidation happened in between. Between start and stop the instance
 * listens to configuration events, and relevant ones clear both maps and bump their generation
 * counters. Callers always receive a fresh copy of the cached list.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class caches process model versions which are required for a certain process model version.
 * The cached information is invalid when the process model version dependencies or the structure of
 * components (applications, process models, process model versions, library specifications, libraries) is changed.
 * 
 */
class RequiredProcessModelVersionCache implements IApplicationConfigurationListener
{
  /**
   * Holds the results of evaluateAllRequiredProcessModelVersions. An empty list is a real cached
   * value, since only a null from get counts as a miss.
   */
  private Map<IProcessModelVersion, List<IProcessModelVersion>> fRequiredPmvCache = new HashMap<IProcessModelVersion,List<IProcessModelVersion>>();
  /**
   * Direct counterpart of fRequiredPmvCache, filled by getRequiredProcessModelVersion and locked
   * on its own monitor.
   */
  private Map<IProcessModelVersion, List<IProcessModelVersion>> fDirectRequiredPmvCache = new HashMap<IProcessModelVersion,List<IProcessModelVersion>>();
  /**
   * Source of change events: start registers this instance as a listener and stop removes it.
   */
  private ApplicationConfigurationManager fApplicationConfigurationManager;
  /** Counts invalidations of fRequiredPmvCache; guarded by the monitor of fRequiredPmvCache. */
  private int fRequiredPmvGeneration;
  /** Counts invalidations of fDirectRequiredPmvCache; guarded by the monitor of fDirectRequiredPmvCache. */
  private int fDirectRequiredPmvGeneration;

  public RequiredProcessModelVersionCache(ApplicationConfigurationManager applicationConfigurationManager)
  {
    super();
    assert applicationConfigurationManager != null : "Parameter applicationConfigurationManager must not be null";
    fApplicationConfigurationManager = applicationConfigurationManager;
  }

  /**
   * Gets a list of process model versions which are required by the given process model version.
   * All versions reachable from the given version are required (transitive required versions).
   * 
   * @param pmv the process model version where the information is needed for
   * @return list of required process model versions
   * @throws PersistencyException if persistency storage has a problem
   */
  List<IProcessModelVersion> getAllRequiredProcessModelVersions(IProcessModelVersion pmv) throws PersistencyException
  {
    List<IProcessModelVersion> requiredPmvs;
    int generation;
    // Reading the entry and the generation together lets the later store detect an invalidation
    // that happened during evaluation.
    synchronized(fRequiredPmvCache)
    {
      requiredPmvs = fRequiredPmvCache.get(pmv);
      generation = fRequiredPmvGeneration;
    }
    if (requiredPmvs == null)
    {
      // Evaluation runs outside the lock, so other lookups are not blocked by persistence access,
      // and two threads may evaluate the same version at once.
      requiredPmvs = evaluateAllRequiredProcessModelVersions(pmv);
      synchronized(fRequiredPmvCache)
      {
        // If another thread stored a list meanwhile, its list is kept and returned, so the map
        // entry is never replaced.
        if (fRequiredPmvCache.containsKey(pmv))
        {
          requiredPmvs = fRequiredPmvCache.get(pmv);
        }
        else if (generation == fRequiredPmvGeneration)
        {
          // Stored only if the generation is unchanged. For example, if generation 3 is read and
          // an invalidation raises it to 4, the result is still returned but not cached.
          fRequiredPmvCache.put(pmv, requiredPmvs);
        }
      }
    }
    // Returns a copy, so callers may change the list without altering the cached one.
    return new ArrayList<IProcessModelVersion>(requiredPmvs);
  }
  
  private List<IProcessModelVersion> evaluateAllRequiredProcessModelVersions(IProcessModelVersion pmv) throws PersistencyException
  {
    List<IProcessModelVersion> requiredPmvs = new ArrayList<IProcessModelVersion>(); 
    ILibrary library = pmv.getLibrary();
    // A version without a library requires nothing, and this empty list is cached like any other
    // result.
    if (library == null)
    {
      return requiredPmvs;      
    }
    for(ILibrary requiredLib : library.getAllRequiredLibraries())
    {
      requiredPmvs.add(requiredLib.getProcessModelVersion());
    }
    return requiredPmvs;
  }

  /**
   * Same as evaluateAllRequiredProcessModelVersions, but uses only the libraries returned by
   * getRequiredLibraries.
   */
  private List<IProcessModelVersion> evaluateRequiredProcessModelVersions(IProcessModelVersion pmv) throws PersistencyException
  {
    List<IProcessModelVersion> requiredPmvs = new ArrayList<IProcessModelVersion>(); 
    ILibrary library = pmv.getLibrary();
    if (library == null)
    {
      return requiredPmvs;      
    }
    for(ILibrary requiredLib : library.getRequiredLibraries())
    {
      requiredPmvs.add(requiredLib.getProcessModelVersion());
    }
    return requiredPmvs;
  }

  
  void stop()
  {
    fApplicationConfigurationManager.removeApplicationConfigurationListener(this);
    // Clears both caches, because no further change events will arrive to invalidate them once the
    // listener is removed.
    invalidateCache();
  }
  
  void start()
  {
    fApplicationConfigurationManager.addApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // A deletion of any structural kind invalidates both caches. Other modifications only do so
    // for library-related kinds, so a changed IProcessModel keeps the caches while a deleted one
    // clears them.
    if (event.getKind() == ModificationKind.DELETED)
    {
      if (event.getObjectKind() == IApplication.class
      || event.getObjectKind() == IProcessModel.class
      || event.getObjectKind() == IProcessModelVersion.class 
      || event.getObjectKind() == ILibrary.class 
      || event.getObjectKind() == ILibrarySpecification.class
      || event.getObjectKind() == ILibraryVersionSpecification.class
      )
      {
        invalidateCache();
      }
    }
    else
    {
      if (event.getObjectKind() == ILibrary.class 
      || event.getObjectKind() == ILibrarySpecification.class
      || event.getObjectKind() == ILibraryVersionSpecification.class
      )
      {
        invalidateCache();
      }
    }
  }
  
  private void invalidateCache()
  {
    // The two maps are cleared one after the other under separate monitors, so a reader may
    // briefly see one cleared and the other not.
    synchronized(fRequiredPmvCache)
    {
      fRequiredPmvCache.clear();
      fRequiredPmvGeneration++;
    }
    synchronized(fDirectRequiredPmvCache)
    {
      fDirectRequiredPmvCache.clear();
      fDirectRequiredPmvGeneration++;
    }
  }

  /**
   * Direct-required lookup following the same snapshot, evaluate and conditional-store steps as
   * getAllRequiredProcessModelVersions.
   */
  List<IProcessModelVersion> getRequiredProcessModelVersion(ProcessModelVersion pmv)
          throws PersistencyException
  {
    List<IProcessModelVersion> requiredPmvs;
    int generation;
    synchronized(fDirectRequiredPmvCache)
    {
      requiredPmvs = fDirectRequiredPmvCache.get(pmv);
      generation = fDirectRequiredPmvGeneration;
    }
    if (requiredPmvs == null)
    {
      requiredPmvs = evaluateRequiredProcessModelVersions(pmv);
      synchronized(fDirectRequiredPmvCache)
      {
        if (fDirectRequiredPmvCache.containsKey(pmv))
        {
          requiredPmvs = fDirectRequiredPmvCache.get(pmv);
        }
        else if (generation == fDirectRequiredPmvGeneration)
        {
          // As above, a result evaluated across an invalidation is returned but not stored.
          fDirectRequiredPmvCache.put(pmv, requiredPmvs);
        }
      }
    }
    return new ArrayList<IProcessModelVersion>(requiredPmvs);
  }
}
