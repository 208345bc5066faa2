/*
 * Extends the MyFaces default resource handler support so that its loader array ends with the
 * injected IvyResourceLoader, placed after all default loaders.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import jakarta.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.myfaces.application.DefaultResourceHandlerSupport;
import org.apache.myfaces.shared.resource.ResourceLoader;

public class IvyResourceHandlerSupport extends DefaultResourceHandlerSupport
{
  private ResourceLoader ivyResourceLoaders[];

  @Inject
  private IvyResourceLoader ivyResourceLoader;

  @SuppressWarnings("null")
  @Override
  public ResourceLoader[] getResourceLoaders()
  {
    // The array is built on the first call and reused afterwards, so later calls never consult the
    // superclass again.
    if (ivyResourceLoaders == null)
    {
      ivyResourceLoaders = ArrayUtils.add(super.getResourceLoaders(), ivyResourceLoader);
    }
    return ivyResourceLoaders;
  }
}
