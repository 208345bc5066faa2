/*
 * Turns a content-management URI into a ULCIcon for the current ULC session. It looks the URI up
 * in the rich dialog's content management system and caches the icons per session. The lookup runs
 * as the system user, and the cache is kept as a session attribute. The steps run in order: cache
 * by URI and locale, then the content object value lookup, then building the icon from its bytes,
 * and last storing it under the locale.
 */
package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.security.SecurityManagerFactory;

import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ULCSession;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Provides ulc icons locally by using a cache.
 */
public class LocalIconProvider implements IIconProvider
{
  private static final String ICON_CACHE_KEY = "ch.veltavan.ivy.ulc.iconcache";

  /**
   * Constructor
   */
  public LocalIconProvider()
  {
    super();
  }

  /**
   * Get ULCIcon by uri. An icon sub folder of the content management can not be requested. 
   * @param iconUri the icon uri
   * @return icon
   * @see IIconProvider#getUlcIcon(String)
   */
  @Override
  public ULCIcon getUlcIcon(String iconUri) throws Exception
  {
    // A null, empty or whitespace-only URI (for example "  ") returns null before the session or
    // the content management system is touched.
    if ((iconUri == null) || (iconUri.trim().length() <= 0))
    {
      return null;
    }
    
    final ULCSession currentSession = ULCSession.currentSession();
    
    // With no current ULC session there is no place to keep the cache, so null is returned.
    if (currentSession == null)
    {
      return null;
    }
    final String uri = iconUri;
    
    return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<ULCIcon>() {

      @Override
      public ULCIcon call() throws Exception
      {
        IContentManagementSystem cms = CaseScope
                .getTopLevelProjectManager(IContentManagementSystem.class, RichDialogMetaData.getContentManagementSystem());

        Locale language = RichDialogMetaData.getContentLocale();

        ContentIconCache iconCache;
        
        // The first request in a session creates the cache. Its constructor registers it with the
        // session's rich application so that it clears itself when the application stops.
        if (currentSession.getAttribute(ICON_CACHE_KEY) == null)
        {
          iconCache = new ContentIconCache(cms.getContentManagement(), currentSession);
          
          currentSession.setAttribute(ICON_CACHE_KEY, iconCache);
        }
        else
        {
          iconCache = (ContentIconCache) currentSession.getAttribute(ICON_CACHE_KEY);
        }

        // ContentIconCache.event also synchronizes on this cache object, so event invalidations
        // cannot interleave with the sequence of lookup, load and store.
        synchronized (iconCache)
        {
          ULCIcon icon;
          
          // A hit needs the same URI and locale. If the stored value's validity dates have passed,
          // all locales for that URI are cleared and null is returned.
          icon = iconCache.getCachedIcon(cms, uri, language);
          
          if (icon != null)
          {
            return icon;
          }
          
          IContentObjectValue contentObjectValue = cms.findContentObjectValue(uri, language);

          if (contentObjectValue == null)
          {
            // A URI that resolves to no value is an error here, unlike a blank URI, which yields
            // null.
            RichDialogException exception = new RichDialogException(
              "Cannot get icon from cms with uri '" + uri + "' language '" + language + "'",
              null);
            
            throw exception;
          }

          icon = iconCache.getCachedIcon(cms, uri, contentObjectValue);
          if (icon == null)
          {
            icon = new ULCIcon(contentObjectValue.getContentAsByteArray());
          }
          
          // Stores the icon under this locale, so the next call with the same URI and locale
          // returns at the first cache check.
          iconCache.cacheIcon(cms, uri, language, contentObjectValue, icon);

          return icon;
        }
      }
    });
  }
}
