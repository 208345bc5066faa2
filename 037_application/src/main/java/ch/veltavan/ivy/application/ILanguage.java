package ch.veltavan.ivy.application;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Locale;

/**
 * A language identified by its locale
 */
public interface ILanguage
{
  /**
   * @return the locale representing this language
   * @throws PersistencyException
   */
  public Locale getLocale() throws PersistencyException;
  
  /**
   * @return the persistent id of this language
   */
  public long getId();
}
