/*
 * Records that a content management system supports one locale code, as a child whose parent key
 * is that system's id. Its parent-delete trigger names ContentManagementSystemData, and unlike the
 * value classes it uses a cache advisor without arguments. setLocaleCode returns a changed clone.
 * equals and hashCode cover the base-class state plus the locale code.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import lombok.SneakyThrows;

@Cache(CmCacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ContentManagementSystemData")
public class SupportedLanguageData extends PersistentChildObject
{

  private String fLocaleCode;

  /**
   * The first key becomes this row's own id and the second the parent system id.
   * getSupportedLanguageId and getContentManagementSystemId read them back.
   */
  public SupportedLanguageData(Object supportedLanguageId, Object contentManagementSystemId, String localeCode)
  {
    super(supportedLanguageId, contentManagementSystemId);
    
    fLocaleCode=localeCode;
  }

  public String getLocaleCode()
  {
    return fLocaleCode;
  }

  @SneakyThrows
  public SupportedLanguageData setLocaleCode(String v)
  {
    SupportedLanguageData n = (SupportedLanguageData)clone();
    n.fLocaleCode = v;
    return n;
  }

  public Object getSupportedLanguageId()
  { 
    return getKey();
  }
  
  public Object getContentManagementSystemId()
  { 
    return getParentKey();
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (this==object) return true;
    if (object instanceof SupportedLanguageData) 
    {
      SupportedLanguageData other = (SupportedLanguageData) object;
      return new SqlEqualsBuilder()
                       .appendSuper(
          super.equals(object)
                       )
                       .append(fLocaleCode, other.fLocaleCode)
                       .isEquals();
    } 
    else
    { 
      return false;
    }    
  }
  
  @Override
  public int hashCode()
  { 
    return new SqlHashCodeBuilder()
                       .appendSuper( 
          super.hashCode()
                       )
                       .append(fLocaleCode)
                       .toHashCode();          
  }
}
