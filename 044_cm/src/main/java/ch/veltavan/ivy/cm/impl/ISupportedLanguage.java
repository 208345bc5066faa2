package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Locale;

/**
 * A locale supported by one CMS; every accessor and delete may throw PersistencyException.
 */
public interface ISupportedLanguage
{
  /** 
   * @return the corresponding CMS
   */
  IContentManagementSystem getContentManagementSystem() throws PersistencyException;
  
  /**
   * @return the locale of this cm supported language
   */
  Locale getLanguage() throws PersistencyException;
  
  /**
   * Deletes this {@link ISupportedLanguage}
   */
  void delete() throws PersistencyException;
}
