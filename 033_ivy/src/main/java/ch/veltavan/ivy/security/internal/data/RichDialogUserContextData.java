/*
 * Holds one stored rich dialog context entry that belongs to a user: a component name, a context
 * name and a context store text, keyed by its own id with the user id as parent key. The shown
 * code never changes an instance in place; each setter clones it and returns the copy with one
 * field replaced. Equality and hash code add the three strings to what the parent class compares.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import lombok.SneakyThrows;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("UserData")
public class RichDialogUserContextData extends PersistentChildObject
{
  private String fComponentName;
  private String fContextName;
  private String fContextStore;

  /**
   * The context id is a boxed Long and is passed to the parent as the key; the user id becomes the
   * parent key that getUserId reads back.
   */
  public RichDialogUserContextData(Long richDialogUserContextId,
          long userId, String componentName, String contextName,
          String contextStore)
  {
    super(richDialogUserContextId, userId);

    fComponentName = componentName;
    fContextName = contextName;
    fContextStore = contextStore;
  }

  public String getComponentName()
  {
    return fComponentName;
  }

  @SneakyThrows
  public RichDialogUserContextData setComponentName(String componentName)
  {
    // SneakyThrows lets any checked exception from clone() pass without a throws clause. Callers
    // must use the returned copy, because this object keeps its old value.
    RichDialogUserContextData newData = (RichDialogUserContextData) clone();
    newData.fComponentName = componentName;
    return newData;
  }

  public String getContextName()
  {
    return fContextName;
  }

  @SneakyThrows
  public RichDialogUserContextData setContextName(String contextName)
  {
    RichDialogUserContextData newData = (RichDialogUserContextData) clone();
    newData.fContextName = contextName;
    return newData;
  }

  public String getContextStore()
  {
    return fContextStore;
  }

  @SneakyThrows
  public RichDialogUserContextData setContextStore(String contextStore)
  {
    RichDialogUserContextData newData = (RichDialogUserContextData) clone();
    newData.fContextStore = contextStore;
    return newData;
  }

  public long getRichDialogUserContextId()
  {
    // getKey returns an Object that is cast to Long and unboxed, so a null key would throw a
    // NullPointerException here.
    return ((Long) getKey()).longValue();
  }

  public long getUserId()
  {
    return ((Long) getParentKey()).longValue();
  }

  @Override
  public boolean equals(Object obj)
  {
    // same object -> OK
    if (this == obj)
    {
      return true;
    }

    if (obj instanceof RichDialogUserContextData)
    {
      RichDialogUserContextData other = (RichDialogUserContextData) obj;
      // Entries are equal only when the parent also reports them equal and all three strings
      // match.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj))
              .append(fComponentName, other.fComponentName)
              .append(fContextName, other.fContextName)
              .append(fContextStore, other.fContextStore)
              .isEquals();
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes the same fields that equals compares, so equal objects get equal hash codes.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode())
            .append(fComponentName)
            .append(fContextName)
            .append(fContextStore)
            .toHashCode();
  }
}
