/*
 * Static helpers for CMS persistence: deriving a CMS name from a process model version, finding a
 * CMS key, and loading language, supported-language and content-object-type rows, mostly inside
 * one execute(...) call on the given service. The key lookup chooses its strategy by service type,
 * querying the table for a database service and checking for a project folder for an Eclipse file
 * service. Lookups that find nothing return null. getSupportedLanguageData consults the language
 * table first, so an unknown locale yields null without a supported-language read.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.impl.ISupportedLanguage;
import ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.cm.internal.data.LanguageData;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.cm.internal.eclipse.PmvKey;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.eclipse.IEclipseFilePersistencyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CmPersistencyUtil
{
  /**
   * Private so this holder of static helpers cannot be instantiated.
   */
  private CmPersistencyUtil()
  {
  }

  /**
   * The short form is only the process model name. The long form joins the application and version
   * names with ':' after removing every whitespace character, e.g. "My App" and "Release 2" give
   * "MyApp:Release2".
   */
  static String calculateCmsNameFromPmv(IProcessModelVersion pmv, boolean shortForm) throws PersistencyException
  {
    if (shortForm)
    {
      return pmv.getProcessModel().getName();
    }
    String applicationName = pmv.getApplication().getName().replaceAll("\\s", "");
    String versionName = pmv.getVersionName().replaceAll("\\s", "");
    return new StringBuilder(applicationName).append(':')
            .append(versionName).toString();
  }

  static Object getCmsKeyForPmv(final IProcessModelVersion pmv, IPersistencyService cmPs, final String cmsName)
          throws PersistencyException
  {

    // The database check comes first, so a service that is both kinds is handled as a database.
    if (cmPs instanceof DatabasePersistencyService)
    {
      Object key = cmPs.execute(transaction ->
      {
        IClassPersistencyService<ContentManagementSystemData> cmsTable = cmPs.getClassPersistencyService(ContentManagementSystemData.class);
        FieldValuePair[] query = new FieldValuePair[2];
        // Matches on pmv.getId() and the exact name; the row key is returned, or null when no such
        // CMS row exists.
        query[0] = new FieldValuePair("ProcessModelVersionId", pmv.getId());
        query[1] = new FieldValuePair("Name", cmsName);
        IPersistentObjectHandle<ContentManagementSystemData> handle = cmsTable.read(transaction, query);
        return handle != null ? handle.getKey() : null;
      });
      return key;
    }
    else if (cmPs instanceof IEclipseFilePersistencyService)
    {
      // With file persistence a CMS counts as present when the project has a folder of that name.
      // The key is then built from the pmv name and the cms name rather than read from storage.
      if (pmv.getProject().getFolder(cmsName).exists())
      {
        PmvKey pmvKey = PmvKey.create(pmv);
        return CmKey.createCmsId(pmvKey.getPmvName(), cmsName);
      }
      return null;
    }
    // Any other service type is rejected whatever the pmv and name.
    throw new PersistencyException("Persistency service of type <"+cmPs.getClass().getSimpleName()+
            "> is not supported (only Database and Eclipse)");
  }

  /**
   * Returns null both when the locale has no language row and when this CMS has no
   * supported-language row for it.
   */
  static SupportedLanguageData getSupportedLanguageData(IPersistencyService ps, final Object cmsId, final Locale locale) throws PersistencyException
  {
    return ps.execute(transaction ->
    {
      // getLanguageData runs its own execute call from inside this one.
      LanguageData langData = getLanguageData(ps, locale);
      if (langData == null)
      {
        return null;
      }
      IClassPersistencyService<SupportedLanguageData> suppLangTable = ps.getClassPersistencyService(SupportedLanguageData.class);
      final SupportedLanguageData suppLangData;
      final FieldValuePair[] filter = CmFilters.localeFilter(locale);
      // Reads the supported-language row scoped by cmsId and filtered on the locale fields from
      // CmFilters.localeFilter.
      IPersistentObjectHandle<SupportedLanguageData> handle = suppLangTable.read(transaction, cmsId, filter);
      if (handle != null)
      {
        suppLangData = handle.getObject(transaction);
      }
      else
      {
        suppLangData = null;
      }
      return suppLangData;
    });
  }

  /**
   * Reads the language row matching the locale filter and returns its data object, or null when
   * none matches.
   */
  static LanguageData getLanguageData(IPersistencyService ps, final Locale lang) throws PersistencyException
  {
    return ps.execute(transaction ->
    {
      IClassPersistencyService<LanguageData> languageTable = ps.getClassPersistencyService(LanguageData.class);
      final LanguageData data;
      final FieldValuePair[] filter = CmFilters.localeFilter(lang);
      IPersistentObjectHandle<LanguageData> handle = languageTable.read(transaction, filter);
      if (handle != null)
      {
        data = handle.getObject(transaction);
      }
      else
      {
        data = null;
      }
      return data;
    });
  }

  /**
   * Reads a content object type by key; null when the key has no row.
   */
  static ContentObjectTypeData getTypeData(IPersistencyService ps, final Object key) throws PersistencyException
  {
    return ps.execute(transaction ->
    {
      IClassPersistencyService<ContentObjectTypeData> cotTable = ps.getClassPersistencyService(ContentObjectTypeData.class);
      IPersistentObjectHandle<ContentObjectTypeData> handle = cotTable.read(transaction, key);
      ContentObjectTypeData data = ((handle == null) ? null : handle.getObject(transaction));
      return data;
    });
  }

  /**
   * Builds a new list on each call, one SupportedLanguage per row read under the CMS key, each
   * bound to the same service and cms, in the order readAll returns them.
   */
  static List<ISupportedLanguage> getSupportedLanguages(IPersistencyService ps, final ContentManagementSystem cms) throws PersistencyException
  {
    return ps.execute(transaction ->
    {
      IClassPersistencyService<SupportedLanguageData> suppLangTable = ps.getClassPersistencyService(SupportedLanguageData.class);
      List<ISupportedLanguage> list = new ArrayList<>();
      List<IPersistentObjectHandle<SupportedLanguageData>> suppLangs = suppLangTable.readAll(transaction, cms.getKey());
      for (IPersistentObjectHandle<SupportedLanguageData> suppLang : suppLangs)
      {
        list.add(new SupportedLanguage(ps, suppLang, cms));
      }
      return list;
    });
  }
}
