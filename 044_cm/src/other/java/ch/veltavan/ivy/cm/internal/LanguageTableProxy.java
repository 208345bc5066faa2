/*
 * Serves LanguageData through the application configuration manager instead of a table. readAll
 * converts every language of the manager, read finds one language by locale code, and create asks
 * the manager to create a language for the given locale. The transaction and parent key arguments
 * are not used.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.ILanguage;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.cm.internal.data.LanguageData;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;

import java.util.ArrayList;
import java.util.List;

public class LanguageTableProxy extends  BaseClassPersistencyServiceImplementation<LanguageData>
{
  private IApplicationConfigurationManager fAppMgr;

  public LanguageTableProxy(IApplicationConfigurationManager appMgr)
  {
    super(LanguageData.class);
    fAppMgr = appMgr;
  }

  /**
   * Returns all (system)languages
   *
   * @param parentKey
   * @param transaction
   * @return list of language data objects
   */
  public List<LanguageData> readAll(IPersistentTransaction transaction, Object parentKey) throws PersistencyException
  {
    List<LanguageData> languages = new ArrayList<LanguageData>();
    for (ILanguage systemLang : fAppMgr.getLanguages())
    {
      // Each language's id is boxed to Long and paired with its locale.
      languages.add(new LanguageData(Long.valueOf(systemLang.getId()), systemLang.getLocale()));
    }
    return languages;
  }

  /**
   * Returns the system-language (ILanguage) by specified locale.
   * 
   * @param uniqueFilter LocaleCode:e.g. <code>en_US</code>
   */
  @Override
  public LanguageData read(IPersistentTransaction transaction, Object parentKey, FieldValuePair[] uniqueFilter) throws PersistencyException
  {
    // The filter checks run only with assertions enabled. Without them, the value of the first
    // filter is taken as the locale code whatever its field name.
    assert uniqueFilter.length == 1 : "Only filters of length 1 are accepted";
    assert uniqueFilter[0].getField().equalsIgnoreCase("LocaleCode") : "Only filters on field <LocaleCode> are accepted";
    String localeCode = (String) uniqueFilter[0].getValue();
    ILanguage lang = fAppMgr.findLanguage(CmUtil.getLocale(localeCode)); 
    // Returns null when the manager knows no language for that locale.
    return lang==null ? null : new LanguageData(Long.valueOf(lang.getId()), lang.getLocale());
  }

  @Override
  public void create(IPersistentTransaction transaction, LanguageData data) throws PersistencyException
  {
    // Only the locale is passed on, and no id is written back into data.
    fAppMgr.createLanguage(data.getLocale());
  }

}
