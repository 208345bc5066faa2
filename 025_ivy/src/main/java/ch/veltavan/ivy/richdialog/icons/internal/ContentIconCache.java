package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplicationListener;

import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ULCSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Provides caching and event handling for CM icons in rich dialogs.
 */
class ContentIconCache implements ContentManagementEventListener, IRichApplicationListener
{
  /**
   * Keyed by the CMS identifier, so each content management system in a session has its own cache.
   * The map itself is not synchronized; readers lock on this instance and so does objectModified.
   */
  private Map<Object, ContentManagementSystemIconCache> fCachedIcons;
  private IContentManagement fContentManagement;
  /** The content management systems this cache listens to: each one it caches icons of. */
  private Set<IContentManagementSystem> fListenedCms = new HashSet<>();
  
  /**
   * Instantiates a new content icon cache.
   * @param contentManagement The content management.
   * @param currentSession The current session.
   */
  ContentIconCache(IContentManagement contentManagement, ULCSession currentSession)
  {
    fCachedIcons = new HashMap<Object, ContentManagementSystemIconCache>();

	  // Checked only when assertions are enabled.
	  assert contentManagement != null : "Parameter contentManagement must not be null";
	  
	  fContentManagement = contentManagement;
	  // Listens for the changes of each CM it caches icons of (see cacheIcon) to drop stale icons,
	  // and for the application stop to unregister itself. The cast requires the session's
	  // application to be an IRichApplication.
	  ((IRichApplication)currentSession.getApplication()).addRichApplicationListener(this);

  }

  /**
   * Gets a cached icon.
   * @param cms The content management system.
   * @param iconUri The icon URI.
   * @param sessionLanguage The session language.
   * @return The icon from cache or <code>null</code>.
   */
  ULCIcon getCachedIcon(IContentManagementSystem cms, String iconUri, Locale sessionLanguage)
  {
    // Null here means nothing was ever cached for this CMS in this session.
    ContentManagementSystemIconCache cmsIconCache = fCachedIcons.get(cms.getIdentifier());
    
    if (cmsIconCache == null)
    {
      return null;
    }
    
    return cmsIconCache.getCachedIcon(iconUri, sessionLanguage);
  }
  
  /**
   * Gets a cached icon.
   * @param cms The content management system.
   * @param iconUri The icon URI.
   * @param contentObjectValue The content object value.
   * @return The icon from cache or <code>null</code>.
   */
  ULCIcon getCachedIcon(IContentManagementSystem cms, String iconUri, IContentObjectValue contentObjectValue)
  {
    ContentManagementSystemIconCache cmsIconCache = fCachedIcons.get(cms.getIdentifier());
    
    if (cmsIconCache == null)
    {
      return null;
    }
    
    return cmsIconCache.getCachedIcon(iconUri, contentObjectValue);
  }

  /**
   * Caches a new icon.
   * @param cms The content management system.
   * @param iconUri The icon URI.
   * @param sessionLanguage The session language.
   * @param contentObjectValue The content object value.
   * @param icon The icon to cache.
   * @throws PersistencyException The persistency exception.
   */
  void cacheIcon(IContentManagementSystem cms, String iconUri, Locale sessionLanguage, 
                 IContentObjectValue contentObjectValue, ULCIcon icon) throws PersistencyException
  {
    // The per-CMS cache is created on the first icon cached for that CMS.
    ContentManagementSystemIconCache cmsIconCache = fCachedIcons.get(cms.getIdentifier());
    
    if (cmsIconCache == null)
    {
      cmsIconCache = new ContentManagementSystemIconCache();

      fCachedIcons.put(cms.getIdentifier(), cmsIconCache);
      if (fListenedCms.add(cms))
      {
        cms.addListener(this);
      }
    }
    
    cmsIconCache.cacheIcon(iconUri, sessionLanguage, contentObjectValue, icon);
  }

	/* (non-Javadoc)
	 * @see ch.veltavan.ivy.cm.event.ContentManagementEventListener#event(ch.veltavan.ivy.cm.event.ContentManagementEvent)
	 */
	@Override
	public void event(ContentManagementEvent modificationEvent)
	{
		// A deleted content object removes every cached URI starting with its URI, a deleted value
		// only empties that URI's entry. For CHANGED only value events matter; a changed content
		// object leaves the cache untouched.
		if (ContentManagementEvent.Kind.DELETED == modificationEvent.kind())
		{
		  // Same monitor the icon provider holds while looking up and storing, so an event never
		  // modifies the maps in the middle of a lookup.
		  synchronized (this)
		  {
		    ContentManagementSystemIconCache cmsIconCache = fCachedIcons.get(((IContentManagementSystem) modificationEvent.cms()).getIdentifier());
		    
		    if (cmsIconCache == null)
		    {
		      return;
		    }
		    
		    if (modificationEvent.isContentObject())
		    {
		      // Parent delete: remove all references that start with coUri.
		      cmsIconCache.invalidateAll(modificationEvent.getCoUri());
		    }
		    else if (modificationEvent.isContentObjectValue())
		    {
		      cmsIconCache.invalidate(modificationEvent.getCoUri());
		    }
		  }
		}	
		else if (ContentManagementEvent.Kind.CHANGED == modificationEvent.kind())
		{
		  synchronized (this)
		  {
        ContentManagementSystemIconCache cmsIconCache = fCachedIcons.get(((IContentManagementSystem) modificationEvent.cms()).getIdentifier());
        
        if (cmsIconCache == null)
        {
          return;
        }
        
        if (modificationEvent.isContentObjectValue())
        {
          cmsIconCache.invalidate(modificationEvent.getCoUri());
        }
		  }
		}
	}

	@Override
	public void richApplicationStopped(IRichApplication richApplication)
	{
		// Both listeners are removed so the cache is no longer referenced by the CM or the
		// application; clearing drops all icons of the session.
		fListenedCms.forEach(cms -> cms.removeListener(this));
		richApplication.removeRichApplicationListener(this);
		fCachedIcons.clear();
	}
}
