package ch.veltavan.ivy.dialog.execution.jsf.controller;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.faces.FactoryFinder;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewDeclarationLanguageFactory;

import org.apache.myfaces.view.facelets.AbstractFacelet;
import org.apache.myfaces.view.facelets.AbstractFaceletCache;
import org.apache.myfaces.view.facelets.FaceletFactory;
import org.apache.myfaces.view.facelets.FaceletViewDeclarationLanguage;
import org.apache.myfaces.view.facelets.impl.DefaultFaceletFactory;
import org.apache.myfaces.view.facelets.util.ParameterCheck;

class IvyFaceletCache extends AbstractFaceletCache<AbstractFacelet>
{
  private static final long INFINITE_DELAY = -1;
  private static final long NO_CACHE_DELAY = 0;

  private Map<String, AbstractFacelet> facelets;
  private Map<String, AbstractFacelet> viewMetadataFacelets;
  private Map<String, AbstractFacelet> compositeComponentMetadataFacelets;
  private final Map<AbstractFacelet, Long> createTimes = Collections.synchronizedMap(new WeakHashMap<>());
  private final long refreshPeriod;
  private final ViewDeclarationLanguageFactory viewDeclarationLanguageFactory;
  
  IvyFaceletCache(long refreshPeriod)
  {
    // The period is given in seconds and stored in milliseconds, e.g. 2 becomes 2000. Any negative
    // value becomes -1 (INFINITE_DELAY), and 0 stays 0 (NO_CACHE_DELAY).
    this.refreshPeriod = (refreshPeriod < 0) ? -1 : (refreshPeriod * 1000);
    facelets = new HashMap<>();
    viewMetadataFacelets = new HashMap<>();
    compositeComponentMetadataFacelets = new HashMap<>();
    // The factory is looked up once, when the cache is constructed, and is reused by
    // clearRelativeLocations.
    viewDeclarationLanguageFactory = (ViewDeclarationLanguageFactory) FactoryFinder
        .getFactory(FactoryFinder.VIEW_DECLARATION_LANGUAGE_FACTORY);
  }

  @Override
  public AbstractFacelet getFacelet(URL url) throws IOException
  {
    ParameterCheck.notNull("url", url);

    String key = url.toString();
    AbstractFacelet f = facelets.get(key);

    // With NO_CACHE_DELAY nothing is ever stored, so every call creates a new facelet.
    if (f == null || needsToBeRefreshed(f))
    {
      // create the facelet
      f = getMemberFactory().newInstance(url);
      // cache if needed
      if (refreshPeriod != NO_CACHE_DELAY)
      {
      	// we create a copy in order to avoid changes on the current map and concurrent modification exceptions
        Map<String, AbstractFacelet> newLoc = new HashMap<>(facelets);
        newLoc.put(key, f);
        createTimes.put(f, System.currentTimeMillis());
        // Lookups that already read the old map keep an unchanged snapshot, because the map is
        // replaced rather than mutated.
        facelets = newLoc;
      }
    }
    
    return f;
  }
  
  /**
   * Only reports whether the key is present. With NO_CACHE_DELAY this is always false.
   */
  public boolean isFaceletCached(URL url)
  {
    return facelets.containsKey(url.toString());
  }
  
  @Override
  public AbstractFacelet getViewMetadataFacelet(URL url) throws IOException
  {
    ParameterCheck.notNull("url", url);

    String key = url.toString();
    AbstractFacelet f = viewMetadataFacelets.get(key);

    if (f == null || needsToBeRefreshed(f))
    {
      // create the facelet
      f = getMetadataMemberFactory().newInstance(url);
      // cache if needed
      if (refreshPeriod != NO_CACHE_DELAY)
      {
        // we create a copy in order to avoid changes on the current map and concurrent modification exceptions
        Map<String, AbstractFacelet> newLoc = new HashMap<>(viewMetadataFacelets);
        newLoc.put(key, f);
        createTimes.put(f, System.currentTimeMillis());
        viewMetadataFacelets = newLoc;
      }
    }
    
    return f;
  }
  
  public boolean isViewMetadataFaceletCached(URL url)
  {
    return viewMetadataFacelets.containsKey(url.toString());
  }
  
  /**
   * 0 disables caching. -1 keeps entries until clearCache is called. A positive period keeps an
   * entry until it is older than the period.
   */
  protected boolean needsToBeRefreshed(AbstractFacelet facelet)
  {
    if (refreshPeriod == NO_CACHE_DELAY)
    {
      return true;
    }
    else if (refreshPeriod == INFINITE_DELAY)
    {
      return false;
    }
    else
    {
      return System.currentTimeMillis() - createTimes.getOrDefault(facelet, 0L) > refreshPeriod;
    }
  }
  
  @Override
  public AbstractFacelet getCompositeComponentMetadataFacelet(URL url)
      throws IOException
  {
    ParameterCheck.notNull("url", url);

    String key = url.toString();
    AbstractFacelet f = compositeComponentMetadataFacelets.get(key);

    if (f == null || needsToBeRefreshed(f))
    {
      // create the facelet
      f = getCompositeComponentMetadataMemberFactory().newInstance(url);
      // cache if needed
      if (refreshPeriod != NO_CACHE_DELAY)
      {
        // we create a copy in order to avoid changes on the current map and concurrent modification exceptions
        Map<String, AbstractFacelet> newLoc = new HashMap<>(compositeComponentMetadataFacelets);
        newLoc.put(key, f);
        createTimes.put(f, System.currentTimeMillis());
        compositeComponentMetadataFacelets = newLoc;
      }
      
    }
    
    return f;
  }
  
  public boolean isCompositeComponentMetadataFaceletCached(URL url)
  {
    return compositeComponentMetadataFacelets.containsKey(url.toString());
  }
  
  /**
   * Fresh maps are swapped in rather than cleared, so a lookup holding an old map is not modified
   * underneath. The facelet factory's relative locations are dropped as well.
   */
  public void clearCache()
  {
    facelets = new HashMap<>();
    viewMetadataFacelets = new HashMap<>();
    compositeComponentMetadataFacelets = new HashMap<>();
    
    clearRelativeLocations();
  }
  
  public void clearRelativeLocations()
  {
    // the DefaultFaceletFactory keeps a map of _relativeLocations with urls loaded from the resource resolver
    // - they may still point to old resources (from old classloader versions if a pmv changed)
    // > therefore the map is replaced by an empty one
    ViewDeclarationLanguage language = viewDeclarationLanguageFactory.getViewDeclarationLanguage(".xhtml");
    if  (language instanceof FaceletViewDeclarationLanguage)
    {
      FaceletViewDeclarationLanguage faceletView = (FaceletViewDeclarationLanguage) language;
      FaceletFactory faceletFactory = faceletView.getFaceletFactory();
      if (faceletFactory instanceof DefaultFaceletFactory)
      {
        DefaultFaceletFactory defaultFaceletFactory = (DefaultFaceletFactory) faceletFactory;
        try
        {
          // The field is reached by reflection with setAccessible. If it is absent or cannot be
          // set, the error is rethrown as a RuntimeException.
          Field field = defaultFaceletFactory.getClass().getDeclaredField("_relativeLocations");
          field.setAccessible(true);
          field.set(defaultFaceletFactory, new HashMap<>());
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
      }
    }
  }
}
