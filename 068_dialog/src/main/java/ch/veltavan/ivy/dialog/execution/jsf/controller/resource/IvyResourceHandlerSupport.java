/*
 * Resource handler support that appends the injected ivy resource loader to the default MyFaces
 * loaders.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.myfaces.application.DefaultResourceHandlerSupport;
import org.apache.myfaces.shared.resource.ResourceLoader;

public class IvyResourceHandlerSupport extends DefaultResourceHandlerSupport
{
  private ResourceLoader[] ivyResourceLoaders;

  @Inject
  private IvyResourceLoader ivyResourceLoader;

  @Override
  public ResourceLoader[] getResourceLoaders()
  {
    if (ivyResourceLoaders == null)
    {
      // Built once and cached; the injected loader must be present at first call, since it is
      // placed last in the combined array and never re-read.
      ivyResourceLoaders = (ResourceLoader[])ArrayUtils.add(super.getResourceLoaders(), ivyResourceLoader);
    }
    return ivyResourceLoaders;
  }
}
