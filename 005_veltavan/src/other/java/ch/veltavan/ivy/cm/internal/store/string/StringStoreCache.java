/*
 * Holds per-locale string value caches and derives from their URIs a tree of content objects: one
 * STRING object per value URI, FOLDER objects for its ancestor paths, and a parent-to-children
 * map. Value reads, writes and deletions go straight to the locale caches. The tree changes only
 * on compute, which builds it in a fresh instance and then merges it into this one.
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

/**
 * Caches {@link ContentObject}, and {@link ContentObjectValue} instances that are provided by a {@link StringStore}.<br>
 */
public class StringStoreCache {
  private final IContentManagementSystem cms;
  /**
   * Content objects by URI, covering both string entries and the folders above them.
   */
  private final Map<String, ContentObject> cos = new ConcurrentHashMap<>();
  /**
   * Children by parent URI; each inner map is keyed by child URI.
   */
  private final Map<String, Map<String, ContentObject>> children = new ConcurrentHashMap<>();
  /**
   * Keyed by Locale.toString(), so for example the Swiss German locale uses "de_CH".
   */
  private final Map<String, StringStoreValueCache> values = new ConcurrentHashMap<>();

  public StringStoreCache(IContentManagementSystem cms) {
    this.cms = cms;
  }

  public void addValueCache(StringStoreValueCache cache) {
    // A cache for a locale that is already present replaces the earlier one.
    values.put(toLocaleString(cache.locale()), cache);
  }

  private String toLocaleString(Locale locale) {
    return locale.toString();
  }

  public Map<String, ContentObject> contentObjects() {
    return cos;
  }

  public List<ContentObject> children(String uri) {
    var childs = children.get(uri);
    if (childs == null) {
      return List.of();
    }
    // The list order follows the concurrent map and is not sorted.
    return childs.values().stream().toList();
  }

  public Collection<StringStoreValueCache> valueCaches() {
    return values.values();
  }

  public void value(String uri, Locale locale, String content) {
    var valueCache = findValueCache(locale);
    // findValueCache creates a missing locale's cache, so writing to a new locale also registers
    // that locale.
    valueCache.setValue(uri, content);
  }

  public List<ContentObjectValue> values(ContentObject co, String uri) {
    var coValues = new ArrayList<ContentObjectValue>();
    for (var valueCache : values.values()) {
      if (valueCache.values().containsKey(uri)) {
        // One value object is created per locale whose cache holds the uri; the content itself is
        // not read here.
        var v = ContentObjectValueImpl.create().contentObject(co).locale(valueCache.locale()).toContentObjectValue();
        coValues.add(v);
      }
    }
    return coValues;
  }

  public Instant timestamp(String uri, Locale locale) {
    var valueCache = findValueCache(locale);
    if (valueCache.values().containsKey(uri)) {
      // The timestamp belongs to the whole locale cache, not to the single entry. Looking it up
      // creates a missing locale cache.
      return Instant.ofEpochMilli(valueCache.timestamp());
    }
    return null;
  }

  public String value(String uri, Locale locale) {
    // A read for an unknown locale returns null without creating a cache.
    var valueStore = values.get(toLocaleString(locale));
    if (valueStore == null) {
      return null;
    }
    return valueStore.values().get(uri);
  }

  public void deleteParent(String uri) {
    // The trailing slash keeps URIs that only share a prefix: deleting "/a/b" removes "/a/b" and
    // "/a/b/c" but not "/a/bc".
    var parentUri = uri + "/";
    for (var valueCache : values.values()) {
      for (Map.Entry<String, String> entry : valueCache.values().entrySet()) {
        var u = entry.getKey();
        if (u.equals(uri) || u.startsWith(parentUri)) {
          valueCache.remove(u);
        }
      }
    }
  }

  public StringStoreValueCache findValueCache(Locale locale) {
    var key = toLocaleString(locale);
    // The creation time becomes the cache's timestamp.
    return values.computeIfAbsent(key, s -> new StringStoreValueCache(locale, System.currentTimeMillis()));
  }

  public void compute() {
    var next = new StringStoreCache(cms);
    next.values.putAll(values);
    new StringStoreCacheComputer(next).compute();
    // putAll and then retainAll update the maps in place: new entries are written first, then URIs
    // missing from the new tree are dropped.
    cos.putAll(next.cos);
    cos.keySet().retainAll(next.cos.keySet());
    children.putAll(next.children);
    children.keySet().retainAll(next.children.keySet());
  }

  private static class StringStoreCacheComputer {
    private final StringStoreCache cache;

    public StringStoreCacheComputer(StringStoreCache cache) {
      this.cache = cache;
    }

    public void compute() {
      for (var valueCache : cache.values.values()) {
        for (var uri : valueCache.values().keySet()) {
          var co = ContentObjectImpl.create().cms(cache.cms).type(ContentObjectType.STRING).uri(uri).toContentObject();
          cache.cos.put(uri, co);
          addAsChild(co);
          addFolderChilds(co);
        }
      }
      computeAllFolderChilds();
    }

    private void addAsChild(ContentObject contentObject) {
      var uri = contentObject.uri();
      // For "/a/b/c" the parent is "/a/b". A URI such as "/a" has an empty parent and is not
      // registered as a child.
      var parentUri = StringUtils.substringBeforeLast(uri, "/");
      if (parentUri.isEmpty()) {
        return;
      }
      parentUri = Strings.CS.prependIfMissing(parentUri, "/");
      Map<String, ContentObject> childs = cache.children.computeIfAbsent(parentUri, s -> new ConcurrentHashMap<>());
      var child = childs.get(uri);
      // A string object replaces a folder with the same URI, but an existing string object is
      // kept.
      if (child == null || child.meta().contentObjectType() == ContentObjectType.FOLDER) {
        childs.put(uri, contentObject);
      }
    }

    private void addFolderChilds(ContentObject stringContentObject) {
      var uri = stringContentObject.uri();
      // For "/a/b" the split yields "", "a" and "b", so the loop checks "/", "/a" and "/a/b". The
      // last one is already a STRING object, so only "/" and "/a" become folders.
      var splitted = uri.split("/");
      var uriToCheck = "";

      for (var element : splitted) {
        uriToCheck = Strings.CS.appendIfMissing(uriToCheck, "/");
        uriToCheck = uriToCheck + element;
        if (!cache.cos.containsKey(uriToCheck)) {
          var co =
                  ContentObjectImpl.create().cms(cache.cms).type(ContentObjectType.FOLDER).uri(uriToCheck).toContentObject();
          cache.cos.put(uriToCheck, co);
        }
      }
    }

    private void computeAllFolderChilds() {
      // Replaces the child map of every object with a full scan of all keys. A key is a direct
      // child when removing "coUri/" leaves a non-empty rest without "/": for "/a", the key "/a/b"
      // qualifies but "/a/b/c" does not.
      for (var entry : cache.cos.entrySet()) {
        String coUri = entry.getKey();
        ConcurrentHashMap<String, ContentObject> childs = new ConcurrentHashMap<>();
        for (var potentialSubKey : cache.cos.keySet()) {
          String newUriToCheck = Strings.CS.appendIfMissing(coUri, "/");
          String subKey = Strings.CS.removeStart(potentialSubKey, newUriToCheck);
          if ("".equals(subKey) || subKey.contains("/")) {
            continue;
          }
          childs.put(potentialSubKey, cache.cos.get(potentialSubKey));
        }
        cache.children.put(coUri, childs);
      }
    }

  }

}
