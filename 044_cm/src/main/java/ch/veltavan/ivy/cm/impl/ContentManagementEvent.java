package ch.veltavan.ivy.cm.impl;

import ch.veltavan.io.ModificationEvent;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.io.ModifiedObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Locale;

/**
 * This event is sent when a {@link IContentObjectValue Content Object Value}, {@link IContentObject Content Object}
 * or the {@link IContentManagementSystem Content Management System} itself was modified.
 * 
 */
public class ContentManagementEvent extends ModificationEvent<ModifiedObject>
{
  public ContentManagementEvent(ModifiedObject modifiedObject)
  {
    // The modification kind is read from the modified object itself, so the two can never
    // disagree.
    super(modifiedObject, modifiedObject.getModificationKind(), null);
  }
  
  public ContentManagementEvent(IContentObject co, ModificationKind modificationKind) throws PersistencyException
  {
    // A content object without a parent is recorded with a null parent key. getParent is called
    // twice, and a PersistencyException from either call propagates.
    super(new ModifiedObject(modificationKind, co.getClass(), co.getKey(), (co.getParent() == null ? null : co.getParent().getKey()), null),
        modificationKind, null);
  }
  
  public ContentManagementEvent(IContentObjectValue cov, ModificationKind modificationKind) throws PersistencyException
  {
    // For a value, the parent key is the key of its content object. A failure reading that object
    // aborts construction with PersistencyException.
    super(new ModifiedObject(modificationKind, cov.getClass(), cov.getKey(), cov.getContentObject().getKey(), null),
        modificationKind, null);
  }

  /**
   * Gets whether the modified object is a {@link IContentObject Content Object}.
   * @return true if the modified object is a {@link IContentObject Content Object} and false if not.
   */
  public boolean isContentObject()
  {
    // isAssignableFrom is used because the constructors record the concrete class (co.getClass()),
    // which only implements the interface.
    return IContentObject.class.isAssignableFrom(getModifiedObject().getObjectKind());
  }

  /**
   * Gets whether the modified object is a {@link IContentObjectValue Content Object Value}.
   * @return true if the modified object is a {@link IContentObjectValue Content Object Value} and false if not.
   */
  public boolean isContentObjectValue()
  {
    return IContentObjectValue.class.isAssignableFrom(getModifiedObject().getObjectKind());
  }

  /**
   * Gets whether the modified object is a {@link IContentManagementSystem Content Management System}.
   * @return true if the modified object is a {@link IContentManagementSystem Content Management System} and false if not.
   */
  public boolean isCms()
  {
    return IContentManagementSystem.class.isAssignableFrom(getModifiedObject().getObjectKind());
  }

  /**
   * Gets whether the modified object is a supported language of a
   * {@link IContentManagementSystem Content Management System}.
   * @return true if the modified object is a supported language of a
   *         {@link IContentManagementSystem Content Management System} and false if not.
   */
  public boolean isCmsLanguage()
  {
    // Both conditions must hold: the object kind is SupportedLanguageData and its key carries a
    // locale code.
    if (SupportedLanguageData.class.isAssignableFrom(getModifiedObject().getObjectKind()))
    {
      // Every key accessor in this class casts the object key to CmKey. Any other key type fails
      // with ClassCastException.
      if (((CmKey) getModifiedObject().getObjectKey()).getLocaleCode() != null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the URI of the modified {@link IContentObject Content Object}.
   * @return the URI of the modified {@link IContentObject Content Object} or null if
   *         the key of the modified object is not a content object key.
   */
  public String getCoUri()
  {
    // Only content object keys have a URI. Keys of values, languages or the CMS give null here.
    return ((CmKey) getModifiedObject().getObjectKey()).isCoKey() ?
        ((CmKey) getModifiedObject().getObjectKey()).getUri() :
        null;
  }

  /**
   * Gets the {@link Object key} of the {@link IContentManagementSystem Content Management System} in which the modification occurred. 
   * @return The {@link Object key} of the {@link IContentManagementSystem Content Management System} in which the modification occurred. 
   */
  public Object getCmsKey()
  {
    return ((CmKey) getModifiedObject().getObjectKey()).getCmsKey();
  }
  
  /**
   * Gets the language of the modified object.
   * @return the language built from the locale code of the modified object's key.
   */
  public Locale getLanguage()
  {
    // This assumes a locale code exists: a null code makes the Locale constructor throw
    // NullPointerException, so check isCmsLanguage first. A code "de" gives Locale "de".
    return new Locale(((CmKey) getModifiedObject().getObjectKey()).getLocaleCode());
  }

  @Override
  public String toString()
  {
    // The result has the form "CmEvent:<kind>-><modified object>".
    return "CmEvent:" + getModificationKind() + "->" + getModifiedObject();
  }
}
