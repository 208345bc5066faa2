/*
 * Holds a language entry as a child row under a security system, with a default flag and a locale
 * string. Keys go to PersistentChildObject. Setters return modified clones instead of assigning on
 * this object, and equals and hashCode combine the inherited state with both fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache(value="SecuritySystemData")
public final class LanguageData extends PersistentChildObject
{
  private boolean isDefault;
  
  private String locale;

  /**
   * The language key is boxed and can be passed as null; the security system key is a primitive
   * long.
   */
  public LanguageData(Long languageId, long securitySystemId, final boolean isDefault, final String locale) 
  {
    super(languageId, securitySystemId);
    this.isDefault = isDefault;
    this.locale = locale;
  }
    
  public boolean getIsDefault() 
  {
    return isDefault;
  }
  
  @SneakyThrows
  public LanguageData setIsDefault(final boolean isDefault) 
  {
    // The flag is written on the clone, so this instance's field is not assigned and the caller
    // must use the return value.
    LanguageData newObj = (LanguageData)this.clone();
    newObj.isDefault = isDefault;
    return newObj;
  }
  public String getLocale() 
  {
    return locale;
  }
  
  @SneakyThrows
  public LanguageData setLocale(final String locale) 
  {
    LanguageData newObj = (LanguageData)this.clone();
    newObj.locale = locale;
    return newObj;
  }
  public long getLanguageId() 
  {
    // Casts the key to Long and unboxes it, so a null key raises NullPointerException.
    return (Long)(Object)getKey();
  }
  public long getSecuritySystemId() 
  {
    return (Long)(Object)getParentKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof LanguageData)
    {
      LanguageData other = (LanguageData)obj;
      return super.equals(other) &&
      Objects.equals(isDefault, other.isDefault) &&
      Objects.equals(locale, other.locale)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), isDefault, locale
    );
  }
}
