/*
 * Wraps a persisted language record and turns its language code and optional country code into a
 * Locale. The constructor is private, so instances come only from the factory provider.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.ILanguage;
import ch.veltavan.ivy.application.internal.data.LanguageData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;

import java.util.Locale;

public class Language extends PersistentClientObjectWithLongKey<LanguageData> implements
        ILanguage
{
  public static IPersistentClientObjectProvider<LanguageData, Language> factory(final ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new Language(applicationConfigurationManager, handle);
  }

  private Language(ApplicationConfigurationManager manager, IPersistentObjectHandle<LanguageData> _dataHandle)
  {
    super(manager.getPersistencyService(), LanguageData.class, _dataHandle);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Locale getLocale() throws PersistencyException
  {
    LanguageData data = getData();
    // A null or empty country code produces a Locale with only a language; for example, "de" with
    // "" gives Locale("de"), while "de" with "CH" takes the two-argument branch below.
    if ((data.getCountryCode() == null) || (data.getCountryCode().length() == 0))
      return new Locale(data.getLanguageCode());

    return new Locale(data.getLanguageCode(), data.getCountryCode());
  }
}
