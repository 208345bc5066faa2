/*
 * Holds one content-object value row as a child record whose setters copy instead of changing it.
 * The constructor stores the value's own key and its parent content-object key in the base class,
 * plus nine plain fields. Each setter returns a changed clone, so callers must keep the returned
 * object; the receiver keeps its old values. equals and hashCode cover the base-class state and
 * all nine fields. The class annotations attach a cache advisor with two limit arguments and a
 * parent-delete trigger that names ContentObjectData.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;

import lombok.SneakyThrows;

@Cache(value = CmCacheAllRemoveUnusedAdvisor.class, argNames = { "countLimit", "usageLimit" }, argValues = { "30000", "360000" })
@OnDeleteParentInvalidateThisCache("ContentObjectData")
public class ContentObjectValueData extends PersistentChildObject
{
  private String fDescription;
  private java.util.Date fValidFrom;
  private java.util.Date fValidTo;
  private String fLocaleCode;
  private java.util.Date fChanged;
  private String fChangedBy;
  private boolean fIsDefault;
  private String fGuid;
  private String fPropertyString;

  // The first two arguments go to the base class as this record's own key and its parent's key, in
  // that order. getContentObjectValueId and getContentObjectId read them back through getKey and
  // getParentKey.
  public ContentObjectValueData(Object ContentObjectValueId, Object ContentObjectId, String Description, Date ValidFrom, 
      Date ValidTo, String LocaleCode, Date Changed, String ChangedBy, boolean IsDefault, String Guid, String PropertyString)
  {
    super(ContentObjectValueId, ContentObjectId);
    
    fDescription=Description;
    fValidFrom=ValidFrom;
    fValidTo=ValidTo;
    fLocaleCode=LocaleCode;
    fChanged=Changed;
    fChangedBy=ChangedBy;
    fIsDefault=IsDefault;
    fGuid=Guid;
    fPropertyString=PropertyString;
  }

  

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public ContentObjectValueData setDescription(String v)
  {
    // clone may throw a checked exception, and @SneakyThrows lets it escape undeclared. Only the
    // copy is assigned: after v = setDescription("x"), this object's description is unchanged and
    // v.getDescription() returns "x". Every setter below follows the same pattern.
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fDescription = v;
    return n;
  }

  public java.util.Date getValidFrom()
  {
    return fValidFrom;
  }

  @SneakyThrows
  public ContentObjectValueData setValidFrom(java.util.Date v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fValidFrom = v;
    return n;
  }

  public java.util.Date getValidTo()
  {
    return fValidTo;
  }

  @SneakyThrows
  public ContentObjectValueData setValidTo(java.util.Date v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fValidTo = v;
    return n;
  }

  public String getLocaleCode()
  {
    return fLocaleCode;
  }

  @SneakyThrows
  public ContentObjectValueData setLocaleCode(String v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fLocaleCode = v;
    return n;
  }

  public java.util.Date getChanged()
  {
    return fChanged;
  }

  @SneakyThrows
  public ContentObjectValueData setChanged(java.util.Date v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fChanged = v;
    return n;
  }

  public String getChangedBy()
  {
    return fChangedBy;
  }

  @SneakyThrows
  public ContentObjectValueData setChangedBy(String v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fChangedBy = v;
    return n;
  }

  public boolean getIsDefault()
  {
    return fIsDefault;
  }

  @SneakyThrows
  public ContentObjectValueData setIsDefault(boolean v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fIsDefault = v;
    return n;
  }

  public String getGuid()
  {
    return fGuid;
  }

  @SneakyThrows
  public ContentObjectValueData setGuid(String v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fGuid = v;
    return n;
  }

  public String getPropertyString()
  {
    return fPropertyString;
  }

  @SneakyThrows
  public ContentObjectValueData setPropertyString(String v)
  {
    ContentObjectValueData n = (ContentObjectValueData)clone();
    n.fPropertyString = v;
    return n;
  }

  

  public Object getContentObjectValueId()
  { 
    return getKey();
  }
  
  public Object getContentObjectId()
  { 
    return getParentKey();
  }
  
  // Matches any ContentObjectValueData, including subclasses, and super.equals must agree before
  // the nine fields count. A new field must be appended here and in hashCode in the same way, or
  // two objects equal here could hash differently.
  @Override
  public boolean equals(Object object)
  {
    if (this==object) return true;
    // The instanceof test also fails for null, which falls through to false.
    if (object instanceof ContentObjectValueData) 
    {
      ContentObjectValueData other = (ContentObjectValueData) object;
      return new SqlEqualsBuilder()
                       .appendSuper(
          super.equals(object)
                       )
                       .append(fDescription, other.fDescription)
                       .append(fValidFrom, other.fValidFrom)
                       .append(fValidTo, other.fValidTo)
                       .append(fLocaleCode, other.fLocaleCode)
                       .append(fChanged, other.fChanged)
                       .append(fChangedBy, other.fChangedBy)
                       .append(fIsDefault, other.fIsDefault)
                       .append(fGuid, other.fGuid)
                       .append(fPropertyString, other.fPropertyString)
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
    // Mixes the base-class hash with the same nine fields, in the same order as equals, so objects
    // that are equal get equal hash codes.
    return new SqlHashCodeBuilder()
                       .appendSuper( 
          super.hashCode()
                       )
                       .append(fDescription)
                       .append(fValidFrom)
                       .append(fValidTo)
                       .append(fLocaleCode)
                       .append(fChanged)
                       .append(fChangedBy)
                       .append(fIsDefault)
                       .append(fGuid)
                       .append(fPropertyString)
                       .toHashCode();          
  }
}
