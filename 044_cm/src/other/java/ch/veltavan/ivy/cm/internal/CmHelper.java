/*
 * Creates, finds and deletes content management system rows through the injected persistency
 * service, each inside an execute(...) transaction, and wraps found rows as
 * ContentManagementSystem objects bound to the same content management and persistency service.
 * Creating a system also inserts its root folder content object. After the transaction returns, it
 * registers the JVM default locale as a supported language and as the default. The two lookup
 * methods pass their result, which may be null, to
 * DesignerContentManagement.ensureNecessaryLanguages before returning it.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.cm.impl.DesignerContentManagement;
import ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.cm.internal.eclipse.PmvKey;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.util.GuidUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Helper class for internal cms database functions
 */
public class CmHelper
{
  /**
   * Used for every table access and handed on to each ContentManagementSystem built here.
   */
  private IPersistencyService fCmPersistency;
  /**
   * Passed unchanged to each ContentManagementSystem built here.
   */
  private IContentManagement fCm;

  public CmHelper(IContentManagement cm, IPersistencyService cmPersistency)
  {
    fCm = cm;
    fCmPersistency = cmPersistency;
  }

  public IContentManagementSystem createCms(final IProcessModelVersion pmv, final String name, final String descr) throws PersistencyException
  {
    // The name is checked before any transaction starts, so a rejected name writes nothing.
    if (!CommonFormats.CMS_NAME.test(name))
    {
      throw new PersistencyException("Invalid Cms name <"+name+"> (no special chars allowed)");
    }

    IContentManagementSystem cms = fCmPersistency.execute(transaction ->
    {
      IClassPersistencyService<ContentManagementSystemData> cmsTable = fCmPersistency.getClassPersistencyService(ContentManagementSystemData.class);
      PmvKey pmvKey = PmvKey.create(pmv);
      // The same PmvKey fills both the version id and uuid columns, a null description is stored
      // as "", and the default template and language columns start null.
      ContentManagementSystemData cmsData = new ContentManagementSystemData(
      /* Id */cmsTable.getNextKey(transaction),
      /* ProcessModelVersionId */pmvKey,
      /* ProcessModelVersionUuId */pmvKey,
      /* Name */name,
      /* Descr */descr == null ? "" : descr,
      /* DefaultPageTemplate */null,
      /* DefaultLanguageId */null,
      /* DefaultLanguageLocale */null);
      
      IPersistentObjectHandle<ContentManagementSystemData> cmsHandle = cmsTable.create(transaction, cmsData);
      // The root object refers to the new row's key, so it can only be added after create. It goes
      // through a further execute call made from inside this one.
      addRootContentObject(cmsHandle.getKey());
      
      IContentManagementSystem newCms = new ContentManagementSystem(fCm, fCmPersistency, cmsHandle);
      return newCms;
    });
    
    // Takes the JVM default locale at creation time, so the same call on machines with different
    // default locales gives different default languages. The locale is added as supported before
    // it is made the default.
    Locale defaultLocale = Locale.getDefault();
    cms.addSupportedLanguage(defaultLocale);
    try
    {
      cms.setDefaultLanguage(defaultLocale);
    }
    catch (UnsupportedLanguageException ex)
    {
      // Rethrown as PersistencyException so callers of createCms handle a single checked exception
      // type.
      throw new PersistencyException(ex);
    }
    return cms;
  }

  /**
   * Inserts the top content object of a CMS: no parent, type 0, name "Root", an empty content type
   * key, the folder type's key, the current time, "SYSTEM" as importer, a fresh GUID and ordinal
   * 0. Precondition: a content object type whose name field equals CoType.FOLDER's name must
   * already exist.
   */
  @SuppressWarnings("unchecked")
  private IPersistentObjectHandle<ContentObjectData> addRootContentObject(final Object cmsKey) throws PersistencyException
  {
    return fCmPersistency.execute(transaction ->
    {
      IClassPersistencyService<ContentObjectTypeData> cotTable = fCmPersistency.getClassPersistencyService(ContentObjectTypeData.class);
      IClassPersistencyService<ContentObjectData> coTable = fCmPersistency.getClassPersistencyService(ContentObjectData.class);

      IPersistentObjectHandle<ContentObjectTypeData> folderTypeHandle = cotTable.read(transaction, "name",
              CoType.FOLDER.getName());
      assert (folderTypeHandle != null) : "Folder content object type must exist!";
      ContentObjectData rootCoData = new ContentObjectData(
      /* Key */coTable.getNextKey(transaction),
      /* ParentKey */null,
      /* Typ */0,
      /* Name */"Root",
      /* Description */"Root content object",
      /* ContentObjectTypeKey */"",
      /* FolderTypeKey */folderTypeHandle.getKey(),
      /* ImportStamp */new Date(),
      /* ImportedBy */"SYSTEM",
      /* Guid */GuidUtil.generateID(),
      /* Ordinal */0,
      /* ContentManagementSystemKey */cmsKey);

      IPersistentObjectHandle<ContentObjectData> rootHandle = coTable.create(transaction, rootCoData);
      return rootHandle;
    });
  }

  /**
   * Returns false for a null key before any database access, and false when the key has no row. It
   * returns true after deleting the object read back through the handle in the same transaction.
   */
  public boolean deleteCms(final Object key) throws PersistencyException
  {
    if (key == null)
    {
      return false;
    }
    return fCmPersistency.execute(transaction ->
    {
      IClassPersistencyService<ContentManagementSystemData> cmsTable = fCmPersistency.getClassPersistencyService(ContentManagementSystemData.class);
      IPersistentObjectHandle<ContentManagementSystemData> handle = cmsTable.read(transaction, key);
      if (handle != null)
      {
        cmsTable.delete(transaction, handle.getObject(transaction));
        return true;
      }
      return false;
    });
  }

  /**
   * Looks up a CMS by the pair of its name and pmv.getId(). Returns null without starting a
   * transaction when either argument is null, and null when no row matches.
   */
  public IContentManagementSystem findCms(final IProcessModelVersion pmv, final String cmsName) throws PersistencyException
  {
    if ((pmv == null) || (cmsName == null))
    {
      return null;
    }
    final Object pmvKey = pmv.getId();
    IContentManagementSystem cms = fCmPersistency.execute(transaction ->
    {
      FieldValuePair[] query = new FieldValuePair[2];
      query[0] = new FieldValuePair("Name", cmsName);
      query[1] = new FieldValuePair("ProcessModelVersionId", pmvKey);
      IClassPersistencyService<ContentManagementSystemData> cmsTable = fCmPersistency.getClassPersistencyService(ContentManagementSystemData.class);
      IPersistentObjectHandle<ContentManagementSystemData> handle = cmsTable.read(transaction, query);
      return (handle != null) ? new ContentManagementSystem(fCm, fCmPersistency, handle) : null;
    });
    // Called after the transaction has ended, and also when the result is null.
    DesignerContentManagement.ensureNecessaryLanguages(cms);
    return cms;
  }

  /**
   * Same as findCms but by primary key; a null key returns null before any database access.
   */
  public IContentManagementSystem findCmsWithKey(final Object cmsKey) throws PersistencyException
  {
    if (cmsKey == null)
    {
      return null;
    }
    IContentManagementSystem cms = fCmPersistency.execute(transaction ->
    {
      IClassPersistencyService<ContentManagementSystemData> cmsTable = fCmPersistency.getClassPersistencyService(ContentManagementSystemData.class);
      IPersistentObjectHandle<ContentManagementSystemData> handle = cmsTable.read(transaction, cmsKey);
      if (handle != null)
      {
        return new ContentManagementSystem(fCm, fCmPersistency, handle);
      }
      return null;
    });
    DesignerContentManagement.ensureNecessaryLanguages(cms);
    return cms;
  }
  
}
