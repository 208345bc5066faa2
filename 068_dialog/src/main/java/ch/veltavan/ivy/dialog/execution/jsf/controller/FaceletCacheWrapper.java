/*
 * Abstract FaceletCache that forwards each lookup and cached-state query to the cache returned by
 * getWrapped, so subclasses only decide which cache instance is used.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import java.io.IOException;
import java.net.URL;

import javax.faces.FacesWrapper;
import javax.faces.view.facelets.FaceletCache;

public abstract class FaceletCacheWrapper<V> extends FaceletCache<V> implements FacesWrapper<FaceletCache<V>>
{
  @Override
  public V getFacelet(URL url) throws IOException
  {
    return getWrapped().getFacelet(url);
  }

  @Override
  public boolean isFaceletCached(URL url)
  {
    return getWrapped().isFaceletCached(url);
  }

  @Override
  public V getViewMetadataFacelet(URL url) throws IOException
  {
    return getWrapped().getViewMetadataFacelet(url);
  }

  @Override
  public boolean isViewMetadataFaceletCached(URL url)
  {
    return getWrapped().isViewMetadataFaceletCached(url);
  }
}
