package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import com.solvozo.base.application.util.ULCIcon;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides caching and event handling for CM icons in rich dialogs.
 */
class ContentObjectIconCache
{
  /**
   * Keyed by session locale; each entry records the content object value it was loaded from.
   */
  private Map<Locale, ContentObjectValueIconCache> fCachedIcons;
  
  ContentObjectIconCache()
  {
    fCachedIcons = new HashMap<Locale, ContentObjectValueIconCache>();
  }

  /**
   * Gets a cached icon.
   * @param sessionLanguage The session language.
   * @return The cached icon or <code>null</code> if not in cache or no longer valid.
   */
  ULCIcon getCachedIcon(Locale sessionLanguage)
  {
    ContentObjectValueIconCache covIcon = fCachedIcons.get(sessionLanguage);
    
    if (covIcon == null)
    {
      return null;
    }

    // An expired or not yet valid value clears the entries of all languages of this URI, not just
    // this locale, and null makes the caller reload from the CM.
    if (!covIcon.isValid())
    {
      invalidate();
      return null;
    }
    
    return covIcon.getCachedIcon();
  }

  /**
   * Gets a cached icon.
   * @param contentObjectValue The content object value.
   * @return The cached icon or <code>null</code> if not in cache.
   */
  ULCIcon getCachedIcon(IContentObjectValue contentObjectValue)
  {
    ContentObjectValueIconCache covIcon = findContentObjectValueIcon(contentObjectValue);
    if (covIcon != null)
    {
      return covIcon.getCachedIcon();
    }
    
    return null;
  }

  /**
   * Linear scan over the cached entries; the first entry whose stored key equals the argument is
   * returned, otherwise null.
   */
  private ContentObjectValueIconCache findContentObjectValueIcon(Object contentObjectValueKey)
  {
    for(ContentObjectValueIconCache covIcon : fCachedIcons.values())
    {
      if (covIcon.getContentObjectValueKey().equals(contentObjectValueKey))
      {
        return covIcon;
      }
    }
    return null;
  }

  /**
   * Caches a new icon.
   * @param sessionLanguage The session language.
   * @param contentObjectValue The content object value.
   * @param icon The icon to cache.
   * @throws PersistencyException The persistency exception.
   */
  void cacheIcon(Locale sessionLanguage, IContentObjectValue contentObjectValue, ULCIcon icon) throws PersistencyException
  {
    ContentObjectValueIconCache covIcon = findContentObjectValueIcon(contentObjectValue);
    if (covIcon == null)
    {
      // The new entry copies the value's validity period now; later CM changes reach it only
      // through invalidate.
      covIcon = new ContentObjectValueIconCache(contentObjectValue, icon);
    }
    
    // Replaces any earlier entry for this locale.
    fCachedIcons.put(sessionLanguage, covIcon);
  }

  /**
   * Invalidate all cached icons of this content object.
   */
  void invalidate()
  {
    // Removes the entries of every language at once.
    fCachedIcons.clear();
  }
}
