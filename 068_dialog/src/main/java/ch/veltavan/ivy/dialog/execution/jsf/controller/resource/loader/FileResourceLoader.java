/*
 * Resolves resource names relative to one workspace folder; AbstractLibraryResourceLoader then
 * handles the existence check, the URL conversion and the content stream.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class FileResourceLoader extends AbstractLibraryResourceLoader
{
  private final IFolder rootFolder;

  public FileResourceLoader(IFolder rootFolder)
  {
    this.rootFolder = rootFolder;
  }

  @Override
  protected IFile getResourceFile(String resourceName)
  {
    return rootFolder.getFile(resourceName);
  }
}
