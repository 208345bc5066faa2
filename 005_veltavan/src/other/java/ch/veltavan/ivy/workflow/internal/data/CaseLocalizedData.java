/*
 * Holds the localized name and description of a case as a child object whose parent key is the
 * case id, with the language id as a plain field. Setters return a modified clone instead of
 * changing the receiver. equals and hashCode combine the superclass state with language id, name
 * and description. The class annotation names CaseData as the parent type.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache({"CaseData"})
public final class CaseLocalizedData extends PersistentChildObject
{
  private long languageId;
  private String name;
  private String description;

  // caseLocalizedId is the object's own key and caseId its parent key, and both go to the
  // superclass. name and description may be null.
  public CaseLocalizedData(Long caseLocalizedId, long caseId, long languageId, String name, String description)
  {
    super(caseLocalizedId, caseId);
    this.languageId = languageId;
    this.name = name;
    this.description = description;
  }

  public long getLanguageId()
  {
    return this.languageId;
  }

  public CaseLocalizedData setLanguageId(long languageId)
  {
    CaseLocalizedData newValue = (CaseLocalizedData) clone();
    newValue.languageId = languageId;
    return newValue;
  }

  public String getName()
  {
    return this.name;
  }

  public CaseLocalizedData setName(String name)
  {
    CaseLocalizedData newValue = (CaseLocalizedData) clone();
    newValue.name = name;
    return newValue;
  }

  public String getDescription()
  {
    return this.description;
  }

  public CaseLocalizedData setDescription(String description)
  {
    CaseLocalizedData newValue = (CaseLocalizedData) clone();
    newValue.description = description;
    return newValue;
  }

  public long getCaseLocalizedId()
  {
    return (Long) getKey();
  }

  public long getCaseId()
  {
    // Casts the parent key to Long and unboxes it, throwing NullPointerException when that key is
    // null.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof CaseLocalizedData)
    {
      CaseLocalizedData other = (CaseLocalizedData) obj;
      // Objects.equals boxes languageId. A null name or description equals only a null.
      if (!super.equals(other) || !Objects.equals(this.languageId, other.languageId)
              || !Objects.equals(this.name, other.name) || !Objects.equals(this.description, other.description))
      {
        return false;
      }
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), this.languageId, this.name, this.description);
  }
}
