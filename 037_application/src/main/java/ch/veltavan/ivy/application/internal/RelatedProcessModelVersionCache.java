/*
 * Caches, for each process model version, the versions whose libraries it requires and the
 * versions that depend on its library, both directly and recursively, and computes each list
 * lazily from the library graph. Four maps hold the four relations, and a set records libraries
 * that callers mark as resolved. start registers the object as an application configuration
 * listener. It then clears everything on deletions of configuration objects and on any change to
 * libraries or library specifications. stop unregisters it and clears.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Caches required libraries as well as dependent libraries for process model versions
 *
 */
class RelatedProcessModelVersionCache implements IApplicationConfigurationListener
{

  /**
   * Keyed by version; each value is computed once by computeIfAbsent and kept until
   * invalidateCache clears all the maps.
   */
  private final ConcurrentMap<IProcessModelVersion, List<IProcessModelVersion>> allRequiredPmvCache = new ConcurrentHashMap<>();
  private final ConcurrentMap<IProcessModelVersion, List<IProcessModelVersion>> requiredPmvCache = new ConcurrentHashMap<>();
  private final ConcurrentMap<IProcessModelVersion, List<IProcessModelVersion>> allDependentPmvCache = new ConcurrentHashMap<>();
  private final ConcurrentMap<IProcessModelVersion, List<IProcessModelVersion>> dependentPmvCache = new ConcurrentHashMap<>();
  /**
   * Filled only through addToAlreadyResolved and emptied together with the maps.
   */
  private final Set<ILibrary> resolvedLibrariesCache = new HashSet<>();
  private final ApplicationConfigurationManager applicationConfigurationManager;

  RelatedProcessModelVersionCache(ApplicationConfigurationManager applicationConfigurationManager)
  {
    this.applicationConfigurationManager = applicationConfigurationManager;
  }

  boolean isAlreadyResolved(ILibrary library)
  {
    return resolvedLibrariesCache.contains(library);
  }

  void addToAlreadyResolved(ILibrary library)
  {
    resolvedLibrariesCache.add(library);
  }

  /**
   * Returns the recursively required process model versions (PMVs)
   * of the given PMV.
   * 
   * @param pmv root PMV
   * @return recursively required PMVs
   */
  List<IProcessModelVersion> getAllRequired(IProcessModelVersion pmv)
  {
    List<IProcessModelVersion> requiredPmvs;
    // computeIfAbsent evaluates a key only while it is absent; the cached list is copied into a
    // new ArrayList, so callers can change what they get without touching the cache.
    requiredPmvs = allRequiredPmvCache.computeIfAbsent(pmv, this::evaluateAllRequired);
    return new ArrayList<>(requiredPmvs);
  }

  List<IProcessModelVersion> getRequired(ProcessModelVersion pmv)
  {
    List<IProcessModelVersion> requiredPmvs;
    requiredPmvs = requiredPmvCache.computeIfAbsent(pmv, this::evaluateRequired);
    return new ArrayList<>(requiredPmvs);
  }

  /**
   * Returns all dependent process model versions (PMVs) from the given PMV.
   * 
   * @param pmv root PMV
   * @return recursively dependent PMVs
   */
  List<IProcessModelVersion> getAllDependent(ProcessModelVersion pmv)
  {
    List<IProcessModelVersion> dependentPmvs;
    dependentPmvs = allDependentPmvCache.computeIfAbsent(pmv, this::evaluateAllDependent);
    return new ArrayList<>(dependentPmvs);
  }
  
  List<IProcessModelVersion> getDependent(ProcessModelVersion pmv)
  {
    List<IProcessModelVersion> dependentPmvs;
    dependentPmvs = dependentPmvCache.computeIfAbsent(pmv, this::evaluateDependent);
    return new ArrayList<>(dependentPmvs);
  }

  //all required 
  private List<IProcessModelVersion> evaluateAllRequired(IProcessModelVersion pmv)
  {
    // The four evaluators differ only in which library relation they follow; whether it is direct
    // or recursive is decided by the ILibrary method used.
    return evaluateRelated(pmv, ILibrary::getAllRequiredLibraries);
  }

  private List<IProcessModelVersion> evaluateRequired(IProcessModelVersion pmv)
  {
    return evaluateRelated(pmv, ILibrary::getRequiredLibraries);
  }

  private List<IProcessModelVersion> evaluateAllDependent(IProcessModelVersion pmv)
  {
    return evaluateRelated(pmv, ILibrary::getAllDependentLibraries);
  }

  private List<IProcessModelVersion> evaluateDependent(IProcessModelVersion pmv)
  {
    return evaluateRelated(pmv, ILibrary::getDependentLibraries);
  }

  private List<IProcessModelVersion> evaluateRelated(IProcessModelVersion pmv, Function<ILibrary, List<ILibrary>> related)
  {
    var library = pmv.getLibrary();
    // A version without a library has no related versions, so an empty immutable list is cached
    // for it.
    if (library == null)
    {
      return List.of();
    }
    // Each related library is mapped back to its own process model version, in the order the
    // library relation returns them.
    return related.apply(library).stream()
            .map(ILibrary::getProcessModelVersion)
            .collect(Collectors.toList());
  }

  void stop()
  {
    applicationConfigurationManager.removeApplicationConfigurationListener(this);
    // Cleared after unregistering, so a later start begins with empty caches.
    invalidateCache();
  }

  void start()
  {
    applicationConfigurationManager.addApplicationConfigurationListener(this);
  }

  /**
   * Clears the required process model version caches
   *   on deletion of any application configuration objects
   *   and when a library specification, library version specification
   *   or library is changed.
   */
  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Deleting an application, process model, version or any library-related object clears
    // everything, since any cached list may include it. Other changes clear only when they concern
    // libraries or their specifications, so, for example, modifying an application keeps the
    // caches.
    if (event.kind() == ModificationKind.DELETED)
    {
      if (event.objectKind() == IApplication.class
              || event.objectKind() == IProcessModel.class
              || event.objectKind() == IProcessModelVersion.class
              || event.objectKind() == ILibrary.class
              || event.objectKind() == ILibrarySpecification.class
              || event.objectKind() == ILibraryVersionSpecification.class
              )
      {
        invalidateCache();
      }
    }
    else
    {
      if (event.objectKind() == ILibrary.class
              || event.objectKind() == ILibrarySpecification.class
              || event.objectKind() == ILibraryVersionSpecification.class
              )
      {
        invalidateCache();
      }
    }
  }

  private void invalidateCache()
  {
    // Every map and the resolved set are emptied, so the next lookup for any version is computed
    // again from the library graph.
    allRequiredPmvCache.clear();
    requiredPmvCache.clear();
    allDependentPmvCache.clear();
    dependentPmvCache.clear();
    resolvedLibrariesCache.clear();
  }

}
