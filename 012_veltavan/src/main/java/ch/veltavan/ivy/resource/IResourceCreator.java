/*
 * Creates workspace resources and returns them, failing with CoreException.
 */
package ch.veltavan.ivy.resource;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IResourceCreator
{
  IResource[] createResources() throws CoreException;
}
