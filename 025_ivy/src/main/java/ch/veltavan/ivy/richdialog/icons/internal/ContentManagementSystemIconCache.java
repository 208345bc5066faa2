package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides caching and event handling for CM icons in rich dialogs.
 */
class ContentManagementSystemIconCache
{
  /**
   * Keyed by the icon URI, e.g. /projectName/Content/Folder/ImageName/PNG; one entry holds the
   * icons of all languages for that URI.
   */
  private Map<String, ContentObjectIconCache> fCachedIcons;
  
  /**
   * Instantiates a new content management system icon cache.
   */
  ContentManagementSystemIconCache()
  {
    fCachedIcons = new HashMap<String, ContentObjectIconCache>();
  }

  /**
   * Gets a cached icon.
   * @param iconUri The icon URI.
   * @param sessionLanguage The session language.
   * @return The cached icon or <code>null</code> if not in <code>iconCache</code>.
   */
  ULCIcon getCachedIcon(String iconUri, Locale sessionLanguage)
  {
    // Null when the URI was never cached or was removed by invalidateAll.
    ContentObjectIconCache icon = fCachedIcons.get(iconUri);
    
    if (icon == null)
    {
      return null;
    }
    
    return icon.getCachedIcon(sessionLanguage);
  }

  /**
   * Gets a cached icon.
   * @param iconUri The icon URI.
   * @param contentObjectValue The content object value.
   * @return The cached icon or <code>null</code> if not in <code>iconCache</code>.
   */
  ULCIcon getCachedIcon(String iconUri, IContentObjectValue contentObjectValue)
  {
    ContentObjectIconCache icon = fCachedIcons.get(iconUri);
    
    if (icon == null)
    {
      return null;
    }
    
    return icon.getCachedIcon(contentObjectValue);
  }

  /**
   * Caches a new icon.
   * @param iconUri The icon URI.
   * @param sessionLanguage The session language.
   * @param contentObjectValue The content object value.
   * @param icon The icon to cache.
   * @throws PersistencyException The persistency exception.
   */
  void cacheIcon(String iconUri, Locale sessionLanguage, IContentObjectValue contentObjectValue, ULCIcon icon) throws PersistencyException
  {
    ContentObjectIconCache coIcon = fCachedIcons.get(iconUri);
    
    if (coIcon == null)
    {
      coIcon = new ContentObjectIconCache();

      fCachedIcons.put(iconUri, coIcon);
    }
    
    coIcon.cacheIcon(sessionLanguage, contentObjectValue, icon);
  }

  /**
   * Remove the icon from cache and all icons starting with this prefix.
   * @param coUri the content object's cm uri, e.g /projectName/Content/Folder/ImageName not including an extension like PNG.
   */
  void invalidateAll(String coUri)
  {
    // Keys are collected first and removed afterwards, because removing from the key set inside
    // the for-each loop would throw ConcurrentModificationException.
    List<String> toBeRemoved = new ArrayList<String>();
    
    for(String uri : fCachedIcons.keySet())
    {
      // Plain string prefix test: for coUri /p/Content/Folder/Image this also matches
      // /p/Content/Folder/Image/PNG and every other URI beneath it.
      if (uri.startsWith(coUri))
      {
        toBeRemoved.add(uri);
      }
    }

    for(String uri : toBeRemoved)
    {
      fCachedIcons.remove(uri);
    }
  }
  
  /**
   * Remove the icon from cache.
   * @param iconUri the content object value's cm name/value, e.g /projectName/Content/Folder/ImageName/PNG.
   */
  void invalidate(String iconUri)
  {
    // The URI entry stays in the map but loses all its languages, so later lookups miss and
    // reload; an unknown URI is ignored.
    ContentObjectIconCache coIcon = fCachedIcons.get(iconUri);
    
    if (coIcon != null)
    {
      coIcon.invalidate();
    }
  }
}
