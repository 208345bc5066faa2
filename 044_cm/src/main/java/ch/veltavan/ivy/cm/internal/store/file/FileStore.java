/*
 * Serves content kept as one file per object and locale under the CMS root folder, answering
 * lookups from a FileStoreCache that is built by scanning the tree. deleteParent removes the
 * folder and its same-named sibling files, then replaces the cache with a fresh scan. file()
 * builds the name uri-leaf, optional _locale, then extension, inside the URI's parent folder.
 */
package ch.veltavan.ivy.cm.internal.store.file;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.ivy.cm.internal.store.Store;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class FileStore implements Store {
  private final ContentManagementSystemImpl cms;
  /**
   * Not final because deleteParent swaps in a newly scanned cache.
   */
  private FileStoreCache cache;

  public FileStore(ContentManagementSystemImpl cms) {
    this.cms = cms;
    cache = new FileStoreCache(cms);
  }

  @Override
  public List<ContentObject> getChildren(String uri) {
    return cache.children(uri);
  }

  @Override
  public List<ContentObjectValue> getValues(ContentObject co, String uri) {
    // Values are looked up by uri alone.
    return cache.values(uri);
  }

  public ContentObject findContentObject(String uri) {
    return cache.co(uri);
  }

  @Override
  public boolean exists(String uri) {
    if (findContentObject(uri) != null) {return true;}
    return false;
  }

  @Override
  public void deleteParent(String uri) {
    var folder = cms.rootFolder().folder(uri);
    if (folder.exists()) { folder.delete(); }
    // Sibling files named after the folder, such as logo.png or logo_en.png next to folder logo,
    // share its URI and are removed with it.
    String prefix = folder.name();

    var fo = folder.parent();
    for (FileResource file : fo.files().toList()) {
      if (LocaleHelper.removeLocaleAndExtension(file.name()).equals(prefix)) {
        file.delete();
      }
    }
    // A fresh scan makes the deleted entries disappear from every lookup.
    cache = new FileStoreCache(cms);
  }

  @Override
  public Instant timestamp(String uri, Locale locale) {
    return cache.timestamp(uri, locale);
  }

  @Override
  public FileResource file(String uri, Locale locale, String extension) {
    String lang = "";
    // For /Images/logo with English and png this gives logo_en.png in /Images; the root locale
    // gives logo.png.
    if (!Locale.ROOT.equals(locale)) {
      lang = "_" + LocaleHelper.toString(locale);
    }
    String name = StringUtils.substringAfterLast(uri, "/");
    name = name + lang + "." + extension;
    return folder(uri).file(name);
  }

  private FolderResource folder(String uri)
  {
    String u = StringUtils.substringBeforeLast(uri, "/");
    // A top-level URI such as /logo has an empty parent part, which is mapped to the root folder.
    if (u.isEmpty()) u = "/";
    return cms.rootFolder().folder(u);
  }
}
