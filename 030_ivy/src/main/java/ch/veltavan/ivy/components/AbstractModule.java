package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ReadOnlyException;

/** Abstract superclass of classes representing models.
*/
public abstract class AbstractModule {
  /**
   * The status always holds one of these four values. isReadOnly reports only READ_ONLY as write
   * protected; LOADING and NOT_MODIFIED are both writable.
   */
  private static final int READ_ONLY = 0;
  private static final int NOT_MODIFIED = 1;
  private static final int MODIFIED = 2;
  private static final int LOADING = 3;

  private String identifier;
  private int status = NOT_MODIFIED;

  /** Write protect the whole module.
   @param readOnly <code>true</code> if the module should be write protected, <code>false</code> otherwise
   @throws ReadOnlyException Is thrown if <code>readOnly</code> is set to
   <code>true</code> and the module has been modified, but not saved.
   */
  public final void setReadOnly(boolean readOnly) {
    // Unsaved changes block write protection. Calling with false on a modified module leaves it
    // MODIFIED, so changes are not lost.
    if (status != MODIFIED)
      status = readOnly ? READ_ONLY : NOT_MODIFIED;
    else if (readOnly) throw new ReadOnlyException(this + " has been modified, but not saved");
  }

  /** Check if the module is write protected or not.
   @return <code>true</code> if the use has no access to modify the module, <code>false</code> otherwise
   */
  public final boolean isReadOnly() {
    switch (status) {
      case READ_ONLY:
        return true;
      case LOADING:
        return false;
      default:
        return false;
    }
  }

  /** Return the unique identifier for this module
  @return The unique identifier for this module
  */
  public String getIdentifier() {
    return identifier;
  }

  /** Set the current unique identifier for this module
  @param _identifier The unique identifier
  */
  public void setIdentifier(String _identifier) {
    identifier = _identifier;
  }

  /** Mark the module as changed.
   @param value Set changed status of the module to the given value.
   @throws ReadOnlyException if value is <code>true</code> and the module is read-only
   @see #isReadOnly()
   */
  public final synchronized void setChanged(boolean value) {
    if (value) {
      if (status == READ_ONLY) throw new ReadOnlyException(this + " is read-only");
      // While LOADING, changes are not recorded as modifications, so the status stays LOADING.
      if (status != LOADING) status = MODIFIED;
    } else if (status == MODIFIED || status == LOADING) {
      status = NOT_MODIFIED;
    }
  }

  @Override
  public String toString() {
    return "Module " + getIdentifier();
  }
}
