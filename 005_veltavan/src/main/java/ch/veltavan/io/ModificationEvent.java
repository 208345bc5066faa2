package ch.veltavan.io;

/**
 * Tells that an object was created, changed or deleted, and by whom.
 *
 * @param <T> type of the modified object
 */
public class ModificationEvent<T> {
  private final T modifiedObject;
  private final ModificationKind modificationKind;
  private final Object modificationSource;

  /**
   * @param modifiedObject the modified object (or an identifier of it)
   * @param modificationKind what happened to the object
   * @param modificationSource who made the modification, may be null
   */
  public ModificationEvent(T modifiedObject, ModificationKind modificationKind, Object modificationSource) {
    this.modifiedObject = modifiedObject;
    this.modificationKind = modificationKind;
    this.modificationSource = modificationSource;
  }

  public T getModifiedObject() {
    return modifiedObject;
  }

  public ModificationKind getModificationKind() {
    return modificationKind;
  }

  public Object getModificationSource() {
    return modificationSource;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + modificationKind + "->" + modifiedObject;
  }
}
