/*
 * Holds one string value keyed by a content-object value id in the base class, cached under the
 * same advisor and limits as ContentObjectValueData. setValue returns a changed clone and leaves
 * the receiver as it was. equals and hashCode combine the base-class state with the value.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;

import lombok.SneakyThrows;

@Cache(value = CmCacheAllRemoveUnusedAdvisor.class, argNames = { "countLimit", "usageLimit" }, argValues = { "30000", "360000" })
public class StringContentData extends PersistentObject
{
  private String fValue;

  public StringContentData(Object contentObjectValueId, String value)
  {
    super(contentObjectValueId);
    fValue=value;
  }

  public String getValue()
  {
    return fValue;
  }

  @SneakyThrows
  public StringContentData setValue(String v)
  {
    // Any checked exception from clone escapes undeclared through @SneakyThrows. The caller must
    // keep the returned copy, since this instance is not changed.
    StringContentData n = (StringContentData)clone();
    n.fValue = v;
    return n;
  }

  public Object getContentObjectValueId()
  { 
    return getKey();
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (this==object) return true;
    if (object instanceof StringContentData) 
    {
      StringContentData other = (StringContentData) object;
      return new SqlEqualsBuilder()
                       .appendSuper(
          super.equals(object)
                       )
                       .append(fValue, other.fValue)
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
                       .append(fValue)
                       .toHashCode();          
  }
}
