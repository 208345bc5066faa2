/*
 * Base for resource creators: subclasses may throw any exception, while the final createResources
 * reports every failure as a CoreException.
 */
package ch.veltavan.ivy.resource;

import ch.veltavan.eclipse.util.EclipseUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractResourceCreator implements IResourceCreator
{

  @Override
  public final IResource[] createResources() throws CoreException
  {
    try
    {
      return createResourcesInternal();
    }
    catch (CoreException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // Any other exception, checked or unchecked, is wrapped in an error status, so callers
      // handle one exception type.
      throw new CoreException(EclipseUtil.createErrorStatus(ex));
    }
  }

  protected abstract IResource[] createResourcesInternal() throws Exception;
}
