/*
 * Keeps the string values of each locale keyed by URI and builds a tree of content objects from
 * them. The tree has one STRING object per value URI, a FOLDER object for each ancestor path, and
 * a map from each parent URI to its children. Values are written through findValueCache and value,
 * but contentObjects() and children() only change when compute() runs. compute builds a fresh
 * cache that shares the same value caches, then updates the live maps in place: it adds the new
 * entries first and drops stale keys afterwards, instead of clearing the maps.
 */
package ch.veltavan.ivy.cm.internal.store.string;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.internal.ContentObjectImpl;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class StringStoreCache
{
  private final IContentManagementSystem cms;
  /**
   * URI to content object; filled only by compute().
   */
  private final Map<String, ContentObject> cos = new ConcurrentHashMap<>();
  /**
   * Parent URI to a map of child URI to content object.
   */
  private final Map<String, Map<String, ContentObject>> children = new ConcurrentHashMap<>();
  /**
   * Keyed by Locale.toString(), so Locale("de", "CH") is stored under "de_CH".
   */
  private final Map<String, StringStoreValueCache> values = new ConcurrentHashMap<>();

  public StringStoreCache(IContentManagementSystem cms)
  {
    this.cms = cms;
  }

  public void addValueCache(StringStoreValueCache cache)
  {
    // Replaces any cache already registered for the same locale string.
    values.put(toLocaleString(cache.locale()), cache);
  }

  private String toLocaleString(Locale locale)
  {
    return locale.toString();
  }

  public Map<String, ContentObject> contentObjects()
  {
    return cos;
  }

  /**
   * Returns a snapshot list in hash-map order; a URI with no entry gives an empty list.
   */
  public List<ContentObject> children(String uri)
  {
    var childs = children.get(uri);
    if (childs == null)
    {
      return List.of();
    }
    return childs.values().stream().toList();
  }

  public Collection<StringStoreValueCache> valueCaches()
  {
    return values.values();
  }

  /**
   * Creates the locale's cache if it is missing; a null content removes the URI from that cache.
   */
  public void value(String uri, Locale locale, String content)
  {
    var valueCache = findValueCache(locale);
    valueCache.setValue(uri, content);
  }

  /**
   * Builds one value object per locale whose cache holds the URI; only the locale is set, and the
   * content is looked up later.
   */
  public List<ContentObjectValue> values(ContentObject co, String uri)
  {
    var coValues = new ArrayList<ContentObjectValue>();
    for(var valueCache : values.values())
    {
      if (valueCache.values().containsKey(uri))
      {
        var v = ContentObjectValueImpl.create().contentObject(co).locale(valueCache.locale()).toContentObjectValue();
        coValues.add(v);
      }
    }
    return coValues;
  }

  /**
   * The timestamp belongs to the locale's whole cache, not to this URI. Returns null when the URI
   * has no value, but still creates an empty cache for a locale not seen before.
   */
  public Instant timestamp(String uri, Locale locale)
  {
    var valueCache = findValueCache(locale);
    if (valueCache.values().containsKey(uri))
    {
      return Instant.ofEpochMilli(valueCache.timestamp());
    }
    return null;
  }

  /**
   * Unlike timestamp(), this does not create a cache for an unknown locale.
   */
  public String value(String uri, Locale locale)
  {
    var valueStore = values.get(toLocaleString(locale));
    if (valueStore == null)
    {
      return null;
    }
    return valueStore.values().get(uri);
  }

  public void deleteParent(String uri)
  {
    // The trailing slash keeps "/a/bc" from matching when "/a/b" is deleted, while "/a/b/c" still
    // matches.
    var parentUri = uri+"/";
    for(var valueCache : values.values())
    {
      for (var entry : valueCache.values().entrySet())
      {
        var u = entry.getKey();
        if (u.equals(uri) || u.startsWith(parentUri))
        {
          valueCache.remove(u);
        }
      }
    }
  }

  public StringStoreValueCache findValueCache(Locale locale)
  {
    var key = toLocaleString(locale);
    // A newly created cache takes the current time as its timestamp.
    return values.computeIfAbsent(key, k -> new StringStoreValueCache(locale, System.currentTimeMillis()));
  }

  public void compute()
  {
    var next = new StringStoreCache(cms);
    // Copies only the references, so the computed tree reads the same value maps this cache writes
    // to.
    next.values.putAll(values);
    new StringStoreCacheComputer(next).compute();
    // Adding before retaining means a key present in both passes is never missing in between.
    cos.putAll(next.cos);
    cos.keySet().retainAll(next.cos.keySet());
    children.putAll(next.children);
    children.keySet().retainAll(next.children.keySet());
  }

  private static class StringStoreCacheComputer
  {

    private final StringStoreCache cache;

    public StringStoreCacheComputer(StringStoreCache cache)
    {
      this.cache = cache;
    }

    /**
     * A STRING object overwrites any FOLDER put earlier for the same URI. A later value under that
     * URI does not turn it back into a folder, because addFolderChilds only fills absent keys.
     */
    public void compute()
    {
      for (var valueCache : cache.values.values())
      {
        for (var uri : valueCache.values().keySet())
        {
          ContentObjectImpl co = ContentObjectImpl.create().cms(cache.cms)
                  .type(ContentObjectType.STRING).uri(uri)
                  .toContentObject();
          cache.cos.put(uri, co);
          addAsChild(co);
          addFolderChilds(co);
        }
      }
      computeAllFolderChilds();
    }
    private void addAsChild(ContentObject contentObject)
    {
      var uri = contentObject.uri();
      // "/a/b" gives "/a", and "/a" gives "", so top-level entries get no parent here.
      var parentUri = StringUtils.substringBeforeLast(uri, "/");
      if (parentUri.isEmpty())
      {
        return; // root folder do not have a parent
      }
      parentUri = Strings.CS.prependIfMissing(parentUri, "/");
      var childs = cache.children.computeIfAbsent(parentUri, key -> new ConcurrentHashMap<>());
      var child = childs.get(uri);
      // An existing non-folder child is kept; a folder entry is replaced.
      if (child == null || child.meta().contentObjectType() == ContentObjectType.FOLDER)
      {
        childs.put(uri, contentObject);
      }
    }
    private void addFolderChilds(ContentObject stringContentObject)
    {
      var uri = stringContentObject.uri();
      // "/a/b" splits into "", "a", "b", and the loop checks "/", "/a" and "/a/b". The last of
      // these is the STRING object itself and is already present, so only "/" and "/a" become
      // folders.
      var splitted = uri.split("/");
      var uriToCheck = "";
      // Creates all parent folders as actual file exists for them
      for (var element : splitted)
      {
        uriToCheck = Strings.CS.appendIfMissing(uriToCheck, "/");
        uriToCheck = uriToCheck + element;
        if (!cache.cos.containsKey(uriToCheck))
        {
          ContentObjectImpl co = ContentObjectImpl.create().cms(cache.cms)
                  .type(ContentObjectType.FOLDER).uri(uriToCheck)
                  .toContentObject();
          cache.cos.put(uriToCheck, co);
        }
      }
    }

    /**
     * Replaces the child map of every known URI, comparing each pair of keys, so the cost grows
     * with the square of the number of objects.
     */
    private void computeAllFolderChilds()
    {
      for (var entry : cache.cos.entrySet())
      {
        var coUri = entry.getKey();
        ConcurrentHashMap<String, ContentObject> childs = new ConcurrentHashMap<>();
        for (var potentialSubKey : cache.cos.keySet())
        {
          String newUriToCheck = Strings.CS.appendIfMissing(coUri, "/");
          var subKey = Strings.CS.removeStart(potentialSubKey, newUriToCheck);
          // For "/a" the key "/a/b" leaves "b" and is kept, while "/a/b/c" leaves "b/c" and is
          // skipped. "/a" itself leaves "/a" unchanged and is skipped, and the root "/" gives ""
          // for itself.
          if ("".equals(subKey) || subKey.contains("/")) // child character '/'
          {
            continue;
          }
          childs.put(potentialSubKey, cache.cos.get(potentialSubKey));
        }
        cache.children.put(coUri, childs);
      }
    }
  }
}
