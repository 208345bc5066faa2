/*
 * Resolves resource names as files relative to a fixed workspace folder, leaving existence checks
 * and streaming to the base class.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class FileResourceLoader extends AbstractLibraryResourceLoader
{
  private IFolder rootFolder;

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
