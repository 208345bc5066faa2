/*
 * Exposes one persisted library version bound, a version plus an inclusive flag, on top of its
 * LibraryVersionSpecData. Reads go through the stored data, and each setter runs in its own
 * transaction. A setter writes only when the value really differs, then asks the parent library
 * specification to check its version range in that same transaction. Security is not held here:
 * the security context is taken from the parent library specification found by the parent key.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.internal.data.LibraryVersionSpecData;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

@MComposite
public class LibraryVersionSpecification extends PersistentClientObject<LibraryVersionSpecData>
        implements ILibraryVersionSpecification, IAuthorisable {

  private final ApplicationConfigurationManager manager;

  /**
   * Each handle the provider receives becomes a new specification bound to the given manager,
   * which later supplies the persistency service and the parent lookup.
   */
  public static IPersistentClientObjectProvider<LibraryVersionSpecData, LibraryVersionSpecification> factory(
          ApplicationConfigurationManager applicationConfigurationManager) {
    return (handle) -> new LibraryVersionSpecification(applicationConfigurationManager, handle);
  }

  private LibraryVersionSpecification(ApplicationConfigurationManager manager,
          IPersistentObjectHandle<LibraryVersionSpecData> handle) {
    super(manager.getPersistencyService(), LibraryVersionSpecData.class, handle);
    this.manager = manager;
  }

  @Override
  public QualifiedVersion getQualifiedVersion() {
    // The stored raw version string is turned into a QualifiedVersion by legacyAware, on every
    // call.
    return QualifiedVersion.legacyAware(getData().getVersion());
  }

  /**
   * Reads through the caller's transaction instead of opening one, so it sees data already written
   * in that transaction.
   */
  QualifiedVersion getQualifiedVersion(IPersistentTransaction tx) {
    return QualifiedVersion.legacyAware(getData(tx).getVersion());
  }

  @Override
  @MItem
  public boolean isInclusive() {
    return getData().getInclusive();
  }

  boolean isInclusive(IPersistentTransaction tx) {
    return getData(tx).getInclusive();
  }

  @Override
  public void setInclusive(boolean inclusive) {
    tx().execute(tx -> {
      var data = getData(tx);
      // Equal values skip both the write and the range check, so setting the current value leaves
      // the data untouched.
      if (data.getInclusive() != inclusive) {
        // setInclusive yields the data object that is then written; the local variable must be
        // reassigned, or the unchanged data would be written.
        data = data.setInclusive(inclusive);
        // After the write, still in the same transaction, the parent library specification
        // re-checks its version range against the new bound.
        writeData(tx, data);
        ((LibrarySpecification) manager.getLibrarySpecification(tx, getParentKey())).checkVersionRange(tx);
      }
    });
  }

  @Override
  public void setQualifiedVersion(QualifiedVersion qualifiedVersion) {
    tx().execute(tx -> {
      var data = getData(tx);
      // Compares raw version strings, so two qualified versions with the same raw text count as
      // unchanged; a null argument fails here with a NullPointerException.
      if (!data.getVersion().equals(qualifiedVersion.getRawVersion())) {
        data = data.setVersion(qualifiedVersion.getRawVersion());
        writeData(tx, data);
        ((LibrarySpecification) manager.getLibrarySpecification(tx, getParentKey())).checkVersionRange(tx);
      }
    });
  }

  @Override
  public String toString() {
    // Both getters read persisted data; if that read throws a PersistencyException the superclass
    // representation is returned instead.
    try {
      return "Library version spec [version=" + getQualifiedVersion() + " inclusive=" + isInclusive() + "]";
    } catch (PersistencyException ex) {
      return super.toString();
    }
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // The parent key is read inside the given transaction, and the cast assumes the manager
    // returns a LibrarySpecification.
    var librarySpecification = (LibrarySpecification) manager.getLibrarySpecification(tx, getParentKey(tx));
    return librarySpecification.getSecurityContext(tx);
  }

}
