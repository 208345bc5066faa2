/*
 * A persisted library of an application, and the queries over its dependency graph. Its
 * requirements are stored as child LibrarySpecification objects under this library's key. Required
 * and dependent libraries are not stored links: they are computed each time from how those
 * specifications resolve. Resolution is checked depth first with a stack that catches cycles, and
 * each success is stored in the manager's related PMV cache. The owning application, found through
 * the parent key, supplies the sibling libraries for the reverse lookups.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.LibrarySpecificationData;
import ch.veltavan.ivy.application.internal.db.DbLibrarySpecificationData;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

@MComposite
public class Library extends PersistentClientObject<LibraryData> implements ILibrary, IAuthorisable
{
  /**
   * Orders by position and breaks ties by id so the order is fixed; for example (b,1), (a,1),
   * (c,0) sorts as c, a, b.
   */
  private static final Comparator<ILibrarySpecification> librarySpecificationPositionComparator =
          Comparator.comparing(ILibrarySpecification::getPosition).thenComparing(ILibrarySpecification::getId);
  /**
   * Release states of the process model version in which a library counts as productively
   * available: the active states plus ARCHIVED.
   */
  private static final Set<ReleaseState> RESOLVEABLE_STATES;
  static
  {
    // Copies first so that adding ARCHIVED leaves the shared ACTIVE_STATES set untouched; the
    // result is then wrapped read only.
    var states = EnumSet.copyOf(ReleaseState.ACTIVE_STATES);
    states.add(ReleaseState.ARCHIVED);
    RESOLVEABLE_STATES = Collections.unmodifiableSet(states);
  }
  private final ApplicationConfigurationManager manager;

  /**
   * Requirement specifications of this library, scoped to this library's key as their parent.
   */
  private final
          PersistentClientObjectChildren<LibrarySpecificationData, ILibrarySpecification, LibrarySpecification>
          requiredLibrarySpecifications;

  /**
   * Provider the persistence layer uses to wrap a handle into a Library bound to the given
   * manager; the constructor is private, so instances are made only here.
   */
  public static IPersistentClientObjectProvider<LibraryData, Library> factory(
          final ApplicationConfigurationManager applicationConfigurationManager)
  {
    return (handle) -> new Library(applicationConfigurationManager, handle);
  }

  private Library(ApplicationConfigurationManager manager, IPersistentObjectHandle<LibraryData> handle)
  {
    super(manager.getPersistencyService(), LibraryData.class, handle);
    this.manager = manager;

    requiredLibrarySpecifications = new PersistentClientObjectChildren<>(
            LibrarySpecification.factory(manager), manager.getPersistencyService()
                    .getClassPersistencyService(LibrarySpecificationData.class),
            handle.getKey());
  }

  @Override
  public ILibrarySpecification createRequiredLibrarySpecification(String id, int position)
  {
    // Compares only against this library's own id, so longer cycles are not rejected here;
    // isResolved returns false when it meets one.
    if (getData().getId().equals(id))
    {
      throw new PersistencyException("Required library cannot have same name as the library itself");
    }
    // Negative positions are rejected; zero is allowed.
    API.checkParameterLowerBorder(position, "position", 0);

    // This library's key is passed as the parent of the new specification.
    var specData = new LibrarySpecificationData(null, (Long) getKey(), id, null, position);
    return requiredLibrarySpecifications.createChild(specData);
  }

  @Override
  public void deleteRequiredLibrarySpecification(String id)
  {
    // Deletes at most one specification with this id; if none matches, nothing happens.
    var specification = requiredLibrarySpecifications.find()
        .withFilter(DbLibrarySpecificationData.COLUMN_ID, id)
        .any();

    if (specification != null)
    {
      requiredLibrarySpecifications.deleteChild(specification.getKey());
    }
  }

  @Override
  @MItem
  public String getId()
  {
    return getData().getId();
  }

  @Override
  @MItem
  public String getName()
  {
    return getProcessModelVersion().getProjectName();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return manager.getProcessModelVersion(getData().getProcessModelVersionId());
  }

  @Override
  @MItem(type = LibrarySpecification.class)
  public List<ILibrarySpecification> getRequiredLibrarySpecifications()
  {
    // Copied into a new list so it can be sorted in place.
    List<ILibrarySpecification> specifications = new ArrayList<>(requiredLibrarySpecifications.find().all());
    try
    {
      // The comparator calls getPosition, which reads persisted data. A PersistencyException that
      // arrives wrapped in a RuntimeException is unwrapped and rethrown, so callers see the
      // persistence failure; any other exception is rethrown unchanged.
      Collections.sort(specifications, librarySpecificationPositionComparator);
    }
    catch(RuntimeException ex)
    {
      var cause = ex.getCause();
      if (cause instanceof PersistencyException pEx)
      {
        throw pEx;
      }
      throw ex;
    }
    return specifications;
  }

  @Override
  public QualifiedVersion getQualifiedVersion()
  {
    return QualifiedVersion.legacyAware(getData().getVersion());
  }

  @Override
  public void setId(String id)
  {
    LibraryData data = getData();
    if (!data.getId().equals(id))
    {
      data = data.setId(id);
      writeData(data);
    }
  }

  @Override
  public void setQualifiedVersion(QualifiedVersion qualifiedVersion)
  {
    LibraryData data = getData();
    var rawVersion = qualifiedVersion.getRawVersion();
    if (!data.getVersion().equals(rawVersion))
    {
      data = data.setVersion(rawVersion);
      writeData(data);
    }
  }

  /**
   * @return the application this library belongs to, or null if it is not found
   */
  Application getApplication()
  {
    // A library's parent key is the id of its application.
    Long id = (Long) getParentKey();
    return (Application) IApplicationRepository.instance().findById(id).orElse(null);
  }

  @Override
  public List<ILibrary> getAllDependentLibraries()
  {
    // Keeps every library of the application whose transitive requirements contain this one.
    return getApplication().getLibraries().stream()
            .filter(library -> library.getAllRequiredLibraries().contains(this))
            .toList();
  }

  @Override
  public List<ILibrary> getAllRequiredLibraries()
  {
    // Breadth first walk in which the list is both queue and visited set. It is seeded with this
    // library, so a cycle back to it is not added again. The loop bound grows as entries are
    // appended, and the seed is removed at the end. Example: A requires B and C, and B requires C
    // and D. [A] becomes [A,B,C], then B adds D to give [A,B,C,D], and the result is [B,C,D].
    List<ILibrary> requiredLibraries = new ArrayList<>();
    requiredLibraries.add(this);
    for (int pos = 0; pos < requiredLibraries.size(); pos++)
    {
      ((Library) requiredLibraries.get(pos)).appendRequiredLibraries(requiredLibraries);
    }
    requiredLibraries.remove(0);
    return requiredLibraries;
  }

  private void appendRequiredLibraries(List<ILibrary> requiredLibraries)
  {
    // Appends only libraries not yet in the list; contains relies on the libraries' equals.
    var missingLibraries = getRequiredLibraries().stream()
            .filter(requiredLibrary -> !requiredLibraries.contains(requiredLibrary))
            .toList();
    requiredLibraries.addAll(missingLibraries);
  }

  @Override
  public List<ILibrary> getDependentLibraries()
  {
    // Unlike getAllDependentLibraries, this returns only direct requirers.
    return getApplication().getLibraries().stream()
            .filter(library -> library.getRequiredLibraries().contains(this))
            .toList();
  }

  @Override
  public List<ILibrarySpecification> findMatchingLibrarySpecifications()
  {
    return getApplication().findSpecificationsWhichRequireLibrary(getId(), getQualifiedVersion());
  }

  @Override
  public ILibrary findLibraryInRequiredHierarchie(String libraryId)
  {
    // The library itself counts as part of its hierarchy. Otherwise the first match in breadth
    // first order is returned, or null.
    if (getId().equals(libraryId))
    {
      return this;
    }
    else
    {
      return getAllRequiredLibraries().stream().filter(lib -> lib.getId().equals(libraryId)).findFirst()
              .orElse(null);
    }
  }

  @Override
  public List<ILibrary> getRequiredLibraries()
  {
    // Specifications that resolve to null are dropped silently, for example when no productively
    // available library matches.
    return getRequiredLibrarySpecifications().stream().map(ILibrarySpecification::getResolvedLibrary)
            .filter(Objects::nonNull)
            .toList();
  }

  @Override
  @MItem
  public boolean isResolved()
  {
    return isResolved(new Stack<>());
  }

  /**
   * Depth first check that every requirement resolves, transitively. The stack holds the libraries
   * on the current path, so meeting this library on it again is a cycle and yields false.
   */
  boolean isResolved(Stack<ILibrary> libraryStack)
  {
    if (libraryStack.contains(this))
    {
      return false;
    }

    // A cached success ends the recursion; only successes are cached, so failures are worked out
    // again on each call.
    if (manager.getRelatedPmvCache().isAlreadyResolved(this))
    {
      return true;
    }

    libraryStack.push(this);
    for (var requiredLibrarySpecification : getRequiredLibrarySpecifications())
    {
      if (!((LibrarySpecification) requiredLibrarySpecification).isResolvedLibraryResolved(libraryStack))
      {
        return false;
      }
    }
    // Popped only after all requirements pass, so the stack holds just the current path when
    // sibling specifications are checked.
    libraryStack.pop();

    // Recorded so that later checks of this library, including checks through other libraries,
    // return true at once.
    manager.getRelatedPmvCache().addToAlreadyResolved(this);
    return true;
  }

  @Override
  public String toString()
  {
    try
    {
      // Reading the id and version touches persistence; a PersistencyException falls back to
      // Object.toString so it does not escape.
      return "library " + "[id=" + getId() + " version=" + getQualifiedVersion() + "]";
    }
    catch (PersistencyException ex)
    {
      return super.toString();
    }
  }

  @Override
  public ILibrarySpecification findRequiredLibrarySpecification(String id)
  {
    return requiredLibrarySpecifications.find().withFilter(DbLibrarySpecificationData.COLUMN_ID, id).any();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Reads the PMV id within the caller's transaction and uses the security context of that
    // process model version.
    var pmv = (ProcessModelVersion) manager
        .getProcessModelVersion(tx, getData(tx).getProcessModelVersionId());
    return pmv.getSecurityContext(tx);
  }
  
  @MItem
  public boolean isProductiveAvailable()
  {
    // True when the PMV is in an active state or archived; LibrarySpecification.getResolvedLibrary
    // discards libraries that fail this.
    return RESOLVEABLE_STATES.contains(getProcessModelVersion().getReleaseState());
  }
}
