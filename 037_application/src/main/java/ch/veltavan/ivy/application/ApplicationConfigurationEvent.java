package ch.veltavan.ivy.application;

import ch.veltavan.io.ModificationKind;

import java.util.List;

/**
 * Tells that an object of the application configuration (an application, a process model, a
 * process model version, a library, ...) was created, changed or deleted.
 *
 * @param kind what happened to the object
 * @param objectKind the type of the object, e.g. {@link IProcessModelVersion}
 * @param objectKey the key of the object
 * @param objectParentKey the key of the object's parent, or null
 * @param objectSecondaryKeys further keys of the object, or null
 */
public record ApplicationConfigurationEvent(ModificationKind kind, Class<?> objectKind, Object objectKey,
        Object objectParentKey, List<Object> objectSecondaryKeys)
{
  /**
   * @param kind what happened to the object
   * @return a builder for an event
   */
  public static Builder create(ModificationKind kind)
  {
    return new Builder(kind);
  }

  /**
   * @return a builder for an event that tells that an object changed
   */
  public static Builder changed()
  {
    return create(ModificationKind.CHANGED);
  }

  /**
   * @return same as {@link #kind()}
   */
  public ModificationKind getKind()
  {
    return kind;
  }

  /**
   * @return same as {@link #objectKind()}
   */
  public Class<?> getObjectKind()
  {
    return objectKind;
  }

  /**
   * @return same as {@link #objectKey()}
   */
  public Object getObjectKey()
  {
    return objectKey;
  }

  /**
   * @return same as {@link #objectParentKey()}
   */
  public Object getObjectParentKey()
  {
    return objectParentKey;
  }

  public static final class Builder
  {
    private final ModificationKind kind;
    private Class<?> objectKind;
    private Object objectKey;
    private Object objectParentKey;
    private List<Object> objectSecondaryKeys;

    private Builder(ModificationKind kind)
    {
      this.kind = kind;
    }

    public Builder objectKind(Class<?> type)
    {
      this.objectKind = type;
      return this;
    }

    public Builder objectKey(Object key)
    {
      this.objectKey = key;
      return this;
    }

    public Builder objectParentKey(Object key)
    {
      this.objectParentKey = key;
      return this;
    }

    public Builder objectSecondaryKeys(List<Object> keys)
    {
      this.objectSecondaryKeys = keys;
      return this;
    }

    public ApplicationConfigurationEvent toEvent()
    {
      return new ApplicationConfigurationEvent(kind, objectKind, objectKey, objectParentKey, objectSecondaryKeys);
    }
  }
}
