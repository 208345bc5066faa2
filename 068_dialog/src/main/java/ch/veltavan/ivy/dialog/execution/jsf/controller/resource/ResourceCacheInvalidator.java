/*
 * Empties the resource cache of a MyFaces ResourceHandlerImpl by replacing its private cache field
 * through reflection. The constructor finds that handler and opens the field once, and clearCache
 * later swaps in a fresh instance of the field's type.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.log.Logger;

import java.lang.reflect.Field;

import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;

import org.apache.myfaces.application.ResourceHandlerImpl;

class ResourceCacheInvalidator extends AbstractMyFacesCacheInvalidator
{
  private static final Logger LOGGER = Logger.getPackageLogger(ResourceCacheInvalidator.class);
  private ResourceHandlerImpl resourceHandler;
  private Field cacheField;

  public ResourceCacheInvalidator(ResourceHandler resourceHandler)
  {
    // Unwraps the handler chain one ResourceHandlerWrapper at a time until the MyFaces
    // implementation is reached; a null link, or a handler that is neither, fails with
    // IllegalArgumentException.
    while (!(resourceHandler instanceof ResourceHandlerImpl))
    {
      if (resourceHandler == null)
      {
        throw new IllegalArgumentException("ResourceHandlerImpl not found");
      }
      if (resourceHandler instanceof ResourceHandlerWrapper)
      {
        resourceHandler = ((ResourceHandlerWrapper)resourceHandler).getWrapped();
      }
      else
      {
        throw new IllegalArgumentException("ResourceHandlerImpl not found");
      }
    }
    setResourceHandler((ResourceHandlerImpl) resourceHandler);
  }

  private void setResourceHandler(ResourceHandlerImpl resourceHandler)
  {
    this.resourceHandler = resourceHandler;
    try
    {
      cacheField = ResourceHandlerImpl.class.getDeclaredField("_resourceHandlerCache");
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException("Given resource handler does not have field '_resourceHandlerCache'");
    }
    // Opening the private field here lets clearCache write it later without further access checks.
    cacheField.setAccessible(true);
  }

  @Override
  protected void clearCache()
  {
    try
    {
      // The new cache comes from the field type's no-argument constructor; if that fails, the
      // error is only logged and the old cache stays in place.
      cacheField.set(resourceHandler, cacheField.getType().getDeclaredConstructor().newInstance());
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot clear resource handler cache.", ex);
    }
  }
}
