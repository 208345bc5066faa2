/*
 * Converts per-locale string caches to and from the YAML files named by StringStore.file.
 * Serializer turns flat slash URIs into nested maps, writes one file per value cache and stores
 * the file's new modification time on that cache. Deserializer flattens nested YAML back into keys
 * like /a/b. A URI holding its own value while also having children is written under the child key
 * "_", and reading strips the trailing /_ again. Both directions use the options set in yaml().
 */
package ch.veltavan.ivy.cm.internal.store.string;

import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.Strings;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;

public class CmsYaml
{

  public static class Serializer
  {
    private final FolderResource cmsFolder;

    public Serializer(FolderResource cmsFolder)
    {
      this.cmsFolder = cmsFolder;
    }

    void serialize(StringStoreCache cache)
    {
      for (var valueCache : cache.valueCaches())
      {
        serialize(valueCache);
      }
    }

    /**
     * Writes only caches whose locale equals the given one; Objects.equals also lets a null locale
     * match a null cache locale.
     */
    void serialize(StringStoreCache cache, Locale locale)
    {
      for (var valueCache : cache.valueCaches())
      {
        if (Objects.equals(locale, valueCache.locale()))
        {
          serialize(valueCache);
        }
      }
    }

    private void serialize(StringStoreValueCache cache) {
      String filename = StringStore.file(cache.locale());
      FileResource file = cmsFolder.file(filename);
      String content = toContent(cache);
      file.write().bytes(content.getBytes(CMConstants.CHARSET));
      // The cache timestamp is taken from the written file, so it matches what timestamp lookups
      // report for the file on disk.
      cache.setTimestamp(file.lastModifiedTime().toEpochMilli());
    }

    public void serialize(Locale locale)
    {
      String filename = StringStore.file(locale);
      FileResource file = cmsFolder.file(filename);
      // Writes an empty file for the locale whatever it held before.
      file.write().empty();
    }

    public void delete(Locale locale) {
      String filename = StringStore.file(locale);
      FileResource file = cmsFolder.file(filename);
      if (file.exists()) {
        file.delete();
      }
    }

    public static String toContent(StringStoreValueCache cache)
    {
      // A cache without values produces an empty string, so its file is written empty.
      if (cache.values().isEmpty()) {
        return "";
      }
      var map = toMap(cache);
      return yaml().dumpAsMap(map);
    }

    private static Map<String, Object> toMap(StringStoreValueCache cache)
    {
      var nomalizedValues = normalize(cache);
      // Ordering ignores case first, but keys that differ only in case stay separate yaml nodes.
      var map = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
      // Each URI becomes a path of nested maps that share ordering with the root map.
      for (var entry : nomalizedValues.entrySet()) {
        String uri = entry.getKey();
        String value = entry.getValue();

        var currentMap = map;
        // /Dialogs/ok splits into "", Dialogs and ok; index 0 is skipped, Dialogs becomes a nested
        // map and ok receives the value.
        var keys = uri.split("/");
        for (int i = 1; i < keys.length; i++) {
          String innerKey = keys[i];
          if (i == keys.length-1) {
            currentMap.put(innerKey, value);
          }
          else {
            // The cast relies on normalize having moved any value that sits on a path which also
            // has children.
            currentMap = (TreeMap<String, Object>) currentMap.computeIfAbsent(innerKey, k -> {return new TreeMap<>();});
          }
        }
      }
      return map;
    }

    private static Map<String, String> normalize(StringStoreValueCache cache)
    {
      // The copy is changed while the original is iterated, so removals do not disturb the loop.
      TreeMap<String,String> treeMap = new TreeMap<String,String>(cache.values());
      for (Map.Entry<String, String> entry : cache.values().entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        SortedMap<String, String> subMap = treeMap.subMap(key + "/", key + "/\uFFFF"); // extract all with parent uri
        if (!subMap.isEmpty()) {
          treeMap.remove(key);
          treeMap.put(key + "/_", value);
        }
      }
      return treeMap;
    }
  }

  public static class Deserializer
  {
    static StringStoreValueCache deserialize(FileResource file)
    {
      try {
        // The locale comes from the file name, for example cms_de.yaml gives de and cms.yaml gives
        // the root locale.
        Locale locale = LocaleHelper.toLocale(file);
        try (InputStream in = file.read().inputStream()) {
          return deserialize(in, locale, file.lastModifiedTime().toEpochMilli());
        }
      }
      catch (Exception ex) {
        throw new ContentManagementException("Could not read " + file.path(), ex);
      }
    }

    static StringStoreValueCache deserialize(InputStream in, Locale locale, long timestamp)
    {
      var cache = new StringStoreValueCache(locale, timestamp);
      Map<String, String> values = readYaml(in);
      for (var e : values.entrySet()) {
        // Undoes normalize: /a/_ is stored again as /a.
        String key = Strings.CS.removeEnd(e.getKey(), "/_");
        cache.setValue(key, e.getValue());
      }
      return cache;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> readYaml(InputStream inputStream)
    {
      HashMap<String, String> values = new HashMap<>();
      Object config = yaml().load(inputStream);
      readYamlAsMap("", config, values);
      return values;
    }

    private static void readYamlAsMap(String prefix, Object config, HashMap<String, String> values)
    {
      if (config instanceof Map map)
      {
        for (Map.Entry<String, Object> entry: ((Map<String, Object>)map).entrySet())
        {
          var key = entry.getKey();
          // Top-level keys get no leading slash here; it is added once at the leaf, so {Dialogs:
          // {ok: Yes}} yields /Dialogs/ok = Yes.
          String newPrefix = prefix.isEmpty() ? key : prefix + "/"  + key;
          readYamlAsMap(newPrefix, entry.getValue(), values);
        }
      }
      else
      {
        // Numbers, booleans and other scalars are stored as their string form; a null value stays
        // null.
        var val = config == null ? null : String.valueOf(config);  
        values.put("/" + prefix, val);
      }
    }

  }

  private static final SafeYaml yaml()
  {
    // Loading accepts up to 32 MiB of code points, and dumped lines are not wrapped before 300
    // columns.
    int CODE_POINT_LIMIT = 32 * 1024 * 1024;
    LoaderOptions loaderOptions = new LoaderOptions();
    loaderOptions.setCodePointLimit(CODE_POINT_LIMIT);
    DumperOptions dumperOptions = new DumperOptions();
    dumperOptions.setWidth(300);
    return new SafeYaml(dumperOptions, loaderOptions);
  }
}
