/*
 * Records when a content object or one of its values last changed, keyed by the content object's
 * URI and by which of the two interfaces it came from. Both constructors read the URI and change
 * time once, and nothing in the class changes them afterwards. The stamps can be sorted by time,
 * checked for equality on all three fields, or tested with isOlderOrDifferentComparedTo to decide
 * whether content needs handling again.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Defines a time stamp for {@link IContentObject} and {@link IContentObjectValue} changes.
 *
 */
public class ContentTimeStamp implements Comparable<ContentTimeStamp>
{
  private String fUri;
  private Date fTime;
  private Class<?> fType;
  private String fToString;
  
  /**
   * Constructor from a {@link IContentObject}
   * @throws PersistencyException
   */
  public ContentTimeStamp(IContentObject co) throws PersistencyException
  {
    fUri = co.getUri();
    fTime = co.getChanged();
    fType = IContentObject.class;
  }
  
  /**
   * Constructor from a {@link IContentObjectValue}
   * @throws PersistencyException
   */
  public ContentTimeStamp(IContentObjectValue cov) throws PersistencyException
  {
    // A value's stamp takes the URI of its owning content object, so a value and its object share
    // a URI and differ only in fType.
    fUri = cov.getContentObject().getUri();
    fTime = cov.getChanged();
    fType = IContentObjectValue.class;
  }
  
  @Override
  public int compareTo(ContentTimeStamp other)
  {
    // Orders by time alone, so two stamps with equal times but different URIs compare as 0 while
    // equals returns false.
    return fTime.compareTo(other.fTime);
  }

  /**
   * Returns true when the type or URI differs, otherwise only when this time is strictly earlier:
   * same URI and type at 10:00 versus 10:05 gives true, while equal times give false.
   */
  public boolean isOlderOrDifferentComparedTo(ContentTimeStamp other)
  {
    if (!fType.equals(other.fType))
    {
      return true;
    }
    if (!fUri.equals(other.fUri))
    {
      return true;
    }
    return fTime.before(other.fTime);
  }

  public Class<?> getType()
  {
    return fType;
  }
  
  public String getUri()
  {
    return fUri;
  }
  
  public Date getTime()
  {
    return fTime;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o instanceof ContentTimeStamp)
    {
      ContentTimeStamp other = (ContentTimeStamp) o;
      return new EqualsBuilder()
          .append(fType, other.fType)
          .append(fUri, other.fUri)
          .append(fTime, other.fTime)
          .isEquals();
    }

    return false;
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(fType)
        .append(fUri)
        .append(fTime)
        .toHashCode();
  }
  
  @Override
  public String toString()
  {
    // Built on first call and cached, which holds because no field is reassigned after
    // construction.
    if (fToString == null)
    {
      fToString = fUri + ", " + fTime + " (" + fType.getSimpleName() + ")";
    }
    return fToString;
  }
}
