/*
 * One library's requirement on another library, named by id, with optional minimum and maximum
 * version bounds. The bounds are stored as child LibraryVersionSpecification rows and told apart
 * by their minimum flag. A specification resolves to a fixed library, stored by its database id
 * and still checked against the required id and the version range; if there is none, the best
 * match among the owning application's matching libraries is used. Either way the result is
 * discarded unless it is productively available. Bound creation, the fixed lookup and the setters
 * run inside transactions from tx().
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.LibrarySpecificationData;
import ch.veltavan.ivy.application.internal.data.LibraryVersionSpecData;
import ch.veltavan.ivy.application.internal.db.DbLibraryVersionSpecData;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionBound;
import ch.veltavan.ivy.application.value.VersionRange;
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

import java.util.SortedSet;
import java.util.Stack;

@MComposite
public class LibrarySpecification extends PersistentClientObject<LibrarySpecificationData>
        implements ILibrarySpecification, IAuthorisable
{
  private final ApplicationConfigurationManager manager;
  /**
   * Version bound rows of this specification; each lookup takes any() row that has the wanted
   * minimum flag.
   */
  private final
          PersistentClientObjectChildren<LibraryVersionSpecData, ILibraryVersionSpecification, LibraryVersionSpecification>
          requiredVersions;

  public static IPersistentClientObjectProvider<LibrarySpecificationData, LibrarySpecification> factory(
          final ApplicationConfigurationManager applicationConfigurationManager)
  {
    return (handle) -> new LibrarySpecification(applicationConfigurationManager, handle);
  }

  private LibrarySpecification(ApplicationConfigurationManager manager,
          IPersistentObjectHandle<LibrarySpecificationData> handle)
  {
    super(manager.getPersistencyService(), LibrarySpecificationData.class, handle);
    this.manager = manager;
    this.requiredVersions = new PersistentClientObjectChildren<>(LibraryVersionSpecification.factory(manager),
            manager.getPersistencyService()
                    .getClassPersistencyService(LibraryVersionSpecData.class),
            handle.getKey());
  }

  @Override
  public ILibraryVersionSpecification createMaximumVersion(QualifiedVersion maximumVersion)
  {
    // Creates the bound and checks the resulting range in the same transaction, so the check sees
    // the new row; an invalid range throws PersistencyException.
    return tx().executeAndGet((tx) -> {
      // The last flag is false here and true for a minimum, which matches the COLUMN_MINIMUM
      // filters used to find the bounds.
      var data = new LibraryVersionSpecData(null, (Long) getKey(), maximumVersion.getRawVersion(), true,
              false);
      var version = requiredVersions.createChild(tx, data);
      checkVersionRange(tx);
      return version;
    });
  }

  @Override
  public ILibraryVersionSpecification createMinimumVersion(QualifiedVersion minimumVersion)
  {
    return tx().executeAndGet((tx) -> {
      var data = new LibraryVersionSpecData(null, (Long) getKey(), minimumVersion.getRawVersion(), true,
              true);
      var version = requiredVersions.createChild(tx, data);
      checkVersionRange(tx);
      return version;
    });
  }

  /**
   * Reads both bounds in the given transaction, turns a missing one into VersionBound.UNSPECIFIED,
   * and throws if VersionRange reports the pair invalid.
   */
  void checkVersionRange(IPersistentTransaction tx)
  {
    var max = toVersionBound(tx, requiredVersions.find(tx)
            .withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, false)
            .any());
    var min = toVersionBound(tx, requiredVersions.find(tx)
            .withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, true)
            .any());
    var range = new VersionRange(min, max);
    if (!range.isValid())
    {
      throw new PersistencyException("Wrong library version range specification");
    }
  }

  @Override
  public void deleteMaximumVersion()
  {
    // Removes one maximum row if there is one; otherwise nothing happens.
    var version = requiredVersions.find()
        .withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, false)
        .any();

    if (version != null)
    {
      requiredVersions.deleteChild(version.getKey());
    }
  }

  @Override
  public void deleteMinimumVersion()
  {
    var version = requiredVersions.find()
        .withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, true)
        .any();

    if (version != null)
    {
      requiredVersions.deleteChild(version.getKey());
    }
  }

  @Override
  @MItem
  public String getId()
  {
    return getData().getId();
  }

  @Override
  @MItem(type = LibraryVersionSpecification.class)
  public ILibraryVersionSpecification getMaximumVersion()
  {
    // Null when no maximum is set; toVersionBound turns that into an unspecified bound.
    return requiredVersions.find().withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, false).any();
  }

  @Override
  @MItem(type = LibraryVersionSpecification.class)
  public ILibraryVersionSpecification getMinimumVersion()
  {
    return requiredVersions.find().withFilter(DbLibraryVersionSpecData.COLUMN_MINIMUM, true).any();
  }

  @Override
  public void setId(String id)
  {
    // Applies the same self-name rule as Library.createRequiredLibrarySpecification, against the
    // owning library read in this transaction; an unchanged id is not written.
    tx().execute(tx -> {
      var library = manager.getLibrary(tx, getParentKey());
      if (library.getId().equals(id))
      {
        throw new PersistencyException("Required library cannot have same name as the library itself");
      }

      LibrarySpecificationData data = getData(tx);
      if (!data.getId().equals(id))
      {
        data = data.setId(id);
        writeData(tx, data);
      }
    });
  }

  @Override
  public ILibrary getResolvedLibrary()
  {
    // A fixed library wins. The search by version runs only when none is fixed or the fixed one no
    // longer matches, because getFixedResolvedLibrary then returns null.
    ILibrary library = getFixedResolvedLibrary();
    if(library == null )
    {
      library = findBestMatchingRuntimeLibrary();
    }
    // A library whose PMV is neither in an active state nor archived counts as unresolved, even if
    // it was fixed.
    if(library != null && ((Library)library).isProductiveAvailable())
    {
      return library;
    }
    return null;
  }

  private ILibrary findBestMatchingRuntimeLibrary()
  {
    SortedSet<ILibrary> matchingRuntimeLibraries = findMatchingLibraries();
    if (matchingRuntimeLibraries.isEmpty())
    {
      return null;
    }
    
    // The greatest element under the set's ordering, which the application's findMatchingLibraries
    // determines.
    return matchingRuntimeLibraries.last();
  }

  @MItem(name = "resolvedLibrary")
  String getResolvedLibraryId()
  {
    var resolvedLibrary = getResolvedLibrary();
    if(resolvedLibrary == null)
    {
      // Empty string means unresolved in the management view; otherwise the id is followed by " #"
      // and the qualified version.
      return "";
    }
      
    return resolvedLibrary.getId() + " #" + resolvedLibrary.getQualifiedVersion();
  }

  private ILibrary getFixedResolvedLibrary()
  {
    return tx().executeAndGet(tx -> {
      // A stored id is used only if the library still exists, has the required id and fits the
      // version bounds. Otherwise null is returned, so a stale fixed id falls back to matching.
      Long resolvedLibraryId = getData().getResolvedLibraryId();
      if (resolvedLibraryId == null)
      {
        return null;
      }
      
      var library = manager.getLibrary(tx, resolvedLibraryId);
      if (library != null && library.getId().equals(getId())
              && fitsVersionSpecification(tx, library.getQualifiedVersion()))
      {
        return library;
      }
      return null;
    });
  }

  @Override
  @MItem
  public boolean isResolvedLibraryFixed()
  {
    // Only a fixed library that is still valid counts; a stored id that no longer matches reports
    // false.
    if(getFixedResolvedLibrary() != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setResolvedLibrary(ILibrary resolvedLibrary)
  {
    tx().execute(tx -> {
      // The id and version range are checked before storing, but productive availability is not;
      // getResolvedLibrary applies that when reading.
      var idAndVersionMatches = resolvedLibrary.getId().equals(getId())
              && fitsVersionSpecification(tx, resolvedLibrary.getQualifiedVersion());
      if (!idAndVersionMatches)
      {
        throw new IllegalArgumentException(
                "The library " + resolvedLibrary + " does not match the specification.");
      }
      // Stores the library's database id, not its string id, which getFixedResolvedLibrary later
      // looks up through the manager.
      long resolvedLibraryId = ((Library) resolvedLibrary).getData().getLibraryId();

      LibrarySpecificationData data = getData(tx);
      data = data.setResolvedLibraryId(resolvedLibraryId);
      writeData(tx, data);
    });
  }

  @Override
  public SortedSet<ILibrary> findMatchingLibraries()
  {
    // The owning application computes the candidates from this specification within one
    // transaction.
    return (SortedSet<ILibrary>) tx().executeAndGet(tx -> {
      Library library = (Library) manager.getLibrary(tx, getParentKey());
      return library.getApplication().findMatchingLibraries(tx, this);
    });
  }

  @Override
  @MItem
  public boolean isResolved()
  {
    if(getResolvedLibrary() != null)
    {
      return true;
    }
    return false;
  }

  @Override
  @MItem
  public boolean isResolvedLibraryResolved()
  {
    Stack<ILibrary> libraryStack = new Stack<>();
    return isResolvedLibraryResolved(libraryStack);
  }

  /**
   * Passes the caller's stack on so that cycle detection covers the whole requirement chain; an
   * unresolved specification counts as not resolved.
   */
  boolean isResolvedLibraryResolved(Stack<ILibrary> libraryStack)
  {
    Library library = (Library) getResolvedLibrary();

    if (library != null)
    {
      return library.isResolved(libraryStack);
    }
    return false;
  }

  /**
   * Builds a VersionRange from the stored minimum and maximum, each unspecified when absent, and
   * tests the given version against it.
   */
  public boolean fitsVersionSpecification(IPersistentTransaction tx, QualifiedVersion version)
  {
    final var maxVersionBound = toVersionBound(tx, getMaximumVersion());
    final var minVersionBound = toVersionBound(tx, getMinimumVersion());
    var versionRange = new VersionRange(minVersionBound, maxVersionBound);
    return versionRange.isVersionInRange(version);
  }

  /**
   * Null becomes UNSPECIFIED; otherwise the bound takes the row's version and inclusive flag, both
   * read in tx.
   */
  private static VersionBound toVersionBound(IPersistentTransaction tx,
          ILibraryVersionSpecification libraryVersionSpec)
  {
    if (libraryVersionSpec == null)
    {
      return VersionBound.UNSPECIFIED;
    }
    final var specInternal = (LibraryVersionSpecification) libraryVersionSpec;
    return new VersionBound(specInternal.getQualifiedVersion(tx), specInternal.isInclusive(tx));
  }

  @Override
  public String toString()
  {
    try
    {
      // A persistence failure falls back to Object.toString so that logging a specification does
      // not throw.
      return "library spec " + "[id=" + getId() + " maxVersion=" + getMaximumVersion() + " minVersion="
              + getMinimumVersion() + "]";
    }
    catch (PersistencyException ex)
    {
      return super.toString();
    }
  }

  /**
   * Goes from the owning library to its process model version and then to the application, all in
   * one transaction.
   */
  IApplication getApplication()
  {
    return tx()
            .executeAndGet(
                    tx -> manager.getLibrary(tx, getData(tx).getParentKey()).getProcessModelVersion()
                            .getApplication());
  }

  @Override
  @MItem
  public int getPosition()
  {
    return getData().getPosition();
  }

  @Override
  public void setPosition(int position)
  {
    // Same lower limit of 0 as at creation; the manipulator gets the current data and returns the
    // changed copy to be written.
    API.checkParameterLowerBorder(position, "position", 0);
    executeDataManipulator((tx, data) -> data.setPosition(position));
  }

  @Override
  public ILibrary getLibrary()
  {
    return tx().executeAndGet(tx -> manager.getLibrary(tx, getData(tx).getParentKey()));
  }
  
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Security follows the owning library and, through it, its process model version.
    var library = (Library) manager.getLibrary(tx, getParentKey(tx));
    return library.getSecurityContext(tx);
  }
}
