package ch.veltavan.io;

import java.util.List;

/**
 * Describes a persistent object that was modified: what happened to it, its type and its keys.
 */
public class ModifiedObject {
  private final ModificationKind modificationKind;
  private final Class<?> objectKind;
  private final Object objectKey;
  private final Object parentKey;
  private final List<Object> secondaryKeys;

  /**
   * @param modificationKind what happened to the object
   * @param objectKind the type of the object
   * @param objectKey the key of the object
   * @param parentKey the key of the object's parent, may be null
   * @param secondaryKeys further keys of the object, may be null
   */
  public ModifiedObject(ModificationKind modificationKind, Class<?> objectKind, Object objectKey, Object parentKey,
          List<Object> secondaryKeys) {
    this.modificationKind = modificationKind;
    this.objectKind = objectKind;
    this.objectKey = objectKey;
    this.parentKey = parentKey;
    this.secondaryKeys = secondaryKeys;
  }

  public ModificationKind getModificationKind() {
    return modificationKind;
  }

  public Class<?> getObjectKind() {
    return objectKind;
  }

  public Object getObjectKey() {
    return objectKey;
  }

  @Override
  public String toString() {
    return modificationKind + " " + (objectKind == null ? null : objectKind.getSimpleName()) + " key=" + objectKey
            + " parentKey=" + parentKey + (secondaryKeys == null ? "" : " secondaryKeys=" + secondaryKeys);
  }
}
