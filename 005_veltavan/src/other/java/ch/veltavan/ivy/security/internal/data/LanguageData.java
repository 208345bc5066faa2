/*
 * Cached record of one locale of a security system, keyed by its own id with the security system
 * id as parent key and a flag for the default language. Its cache is invalidated when the parent
 * security system row is deleted. Setters return modified clones instead of changing this
 * instance.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecuritySystemData")
public final class LanguageData extends PersistentChildObject {

  private boolean isDefault;

  private String locale;

  public LanguageData(Long languageId, long securitySystemId, boolean isDefault, String locale) {

    super(languageId, securitySystemId);
    this.isDefault = isDefault;
    this.locale = locale;
  }

  public boolean getIsDefault() {
    return isDefault;
  }

  public LanguageData setIsDefault(boolean isDefault) {
    // The flag is changed on a clone, so the instance held by the cache stays as it was.
    LanguageData data = (LanguageData) clone();
    data.isDefault = isDefault;
    return data;
  }

  public String getLocale() {
    return locale;
  }

  public LanguageData setLocale(String locale) {
    LanguageData data = (LanguageData) clone();
    data.locale = locale;
    return data;
  }

  public long getLanguageId() {
    // Unboxing a null key throws NullPointerException.
    return (Long) getKey();
  }

  public long getSecuritySystemId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof LanguageData other) {
      // Base key equality plus the flag and the locale; hashCode mixes the same three parts.
      if (super.equals(other) && Objects.equals(isDefault, other.isDefault)
              && Objects.equals(locale, other.locale)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), isDefault, locale);
  }

}
