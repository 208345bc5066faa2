/*
 * Holds all string content in one StringStoreCache, loaded at construction from every cms*.yaml
 * file in the root folder as one value cache per locale. Writes change the cache and, unless bulk
 * mode is active, recompute it and rewrite the file of the affected locale. Bulk mode is a
 * counter, so nested increase and decrease pairs keep deferring writes. Decreasing writes nothing
 * by itself; flush() recomputes and writes every locale.
 */
package ch.veltavan.ivy.cm.internal.store.string;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * A string store serialized to yaml files
 */
public class StringStore implements Store
{
  public static final String NAME_LOCALE_SEPERATOR = "_";
  public static final String CMS = "cms";
  public static final String NAME = CMS + NAME_LOCALE_SEPERATOR;
  public static final String EXT = ".yaml";
  private final ContentManagementSystemImpl cms;
  private final StringStoreCache cache;
  /**
   * Zero means each change is written at once; any positive count defers writing.
   */
  private final AtomicInteger bulkMode = new AtomicInteger(0);

  public StringStore(ContentManagementSystemImpl cms)
  {
    this.cms = cms;
    this.cache = init();
  }

  private StringStoreCache init()
  {
    var stringCache = new StringStoreCache(cms);
    FolderResource folder = cms.rootFolder();
    if (!folder.exists())
    {
      return stringCache;
    }
    List<FileResource> files = folder.files().collect(Collectors.toList());
    for (var file : files)
    {
      String name = file.name();
      // Matches cms.yaml for the root locale as well as suffixed files such as cms_de.yaml.
      if (name.startsWith(CMS) && name.endsWith(EXT))
      {
        var valueCache = CmsYaml.Deserializer.deserialize(file);
        stringCache.addValueCache(valueCache);
      }
    }
    // Runs once, after all locales have been added and before any lookup.
    stringCache.compute();
    return stringCache;
  }
  
  @Override
  public List<ContentObject> getChildren(String uri)
  {
    return cache.children(uri);
  }

  public ContentObject findContentObject(String uri)
  {
    return cache.contentObjects().get(uri);
  }

  public String findContentObjectValue(String uri, Locale locale)
  {
    return cache.value(uri, locale);
  }

  @Override
  public List<ContentObjectValue> getValues(ContentObject co, String uri)
  {
    return cache.values(co, uri);
  }

  @Override
  public Instant timestamp(String uri, Locale locale)
  {
    return cache.timestamp(uri, locale);
  }

  public void setContent(String uri, Locale locale, String content)
  {
    cache.value(uri, locale, content);
    if (!isBulkMode())
    {
      flush(locale);
    }
  }

  public void setContentInCache(String uri, Locale locale, String content)
  {
    cache.value(uri, locale, content);
    // Recomputes without writing any file, even outside bulk mode.
    cache.compute();
  }

  public void increaseBulkMode()
  {
    bulkMode.incrementAndGet();
  }
  
  public void decreaseBulkMode()
  {
    bulkMode.decrementAndGet();
  }
  
  public boolean isBulkMode() {
    if (bulkMode.get() == 0) {
      return false;
    }
    return true;
  }

  public void flush()
  {
    cache.compute();
    new CmsYaml.Serializer(cms.rootFolder()).serialize(cache);
  }
  
  private void flush(Locale locale)
  {
    cache.compute();
    new CmsYaml.Serializer(cms.rootFolder()).serialize(cache, locale);
  }

  public void delete(String uri, Locale locale)
  {
    // Null content marks removal and follows the same bulk-mode deferral as any write.
    setContent(uri, locale, null);
  }

  @Override
  public void deleteParent(String uri)
  {
    cache.deleteParent(uri);
    // In bulk mode the deletion stays in memory until flush() is called.
    if (!isBulkMode()) {
      flush();
    }
  }

  public static String file(Locale locale)
  {
    // The root locale maps to cms.yaml, while de-CH maps to cms_de-ch.yaml.
    if (Locale.ROOT.equals(locale))
    {
      return CMS + EXT;
    }
    return CMS + NAME_LOCALE_SEPERATOR + LocaleHelper.toString(locale) + EXT;
  }

  private FileResource resolveFile(Locale locale, FolderResource folder)
  {
    FileResource file = folder.file(file(locale));
    if (!file.exists())
    {
      // Creates the file empty so the caller always receives an existing file.
      file.write().empty();
    }
    return file;
  }

  @Override
  public boolean exists(String uri)
  {
    if (findContentObject(uri) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public FileResource file(String uri, Locale locale, String fileExtension) {
    // The URI and extension play no part: every string of a locale lives in that locale's single
    // YAML file.
    return resolveFile(locale, cms.rootFolder());
  }


}
