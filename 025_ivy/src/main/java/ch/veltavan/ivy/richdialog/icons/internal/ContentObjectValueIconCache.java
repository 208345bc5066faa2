package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import com.solvozo.base.application.util.ULCIcon;

import java.util.Date;

/**
 * Cached icon of an content management content object value
 */
class ContentObjectValueIconCache 
{
  private ULCIcon cachedIcon;
  private Object contentObjectValueKey;
  /**
   * Copied once at construction; a null bound means open on that side.
   */
  private Date validFrom;
  private Date validTo;
  
  /**
   * Constructor
   * @param contentObjectValue content object value
   * @param icon cached icon
   * @throws PersistencyException
   */
  public ContentObjectValueIconCache(IContentObjectValue contentObjectValue, ULCIcon icon) throws PersistencyException
  {
    this.cachedIcon = icon;
    this.contentObjectValueKey = contentObjectValue.getKey();
    this.validFrom = contentObjectValue.getValidFrom();
    this.validTo = contentObjectValue.getValidTo();
  }

  /**
   * Validate that time of cached content object value is valid.
   * @return true if is valid.
   */
  public boolean isValid()
  {
    // Without any bound the value is always valid and no current date is needed.
    if ((validFrom == null) && (validTo == null))
    {
      return true;
    }
    
    Date currentDate = new Date();
    
    // The bounds are inclusive because before and after are strict: at exactly validFrom or
    // validTo the value is still valid.
    if ((validFrom != null) && (currentDate.before(validFrom)))
    {
      return false;
    }
    
    if ((validTo != null) && (currentDate.after(validTo)))
    {
      return false;
    }
    return true;
  }

  /**
   * Returns key of cached content object value.
   * @return key
   */
  public Object getContentObjectValueKey()
  {
    return contentObjectValueKey;
  }

  /**
   * Returns cached icon of cached content object value.
   * @return cached icon
   */
  public ULCIcon getCachedIcon()
  {
    return cachedIcon;
  }
}
