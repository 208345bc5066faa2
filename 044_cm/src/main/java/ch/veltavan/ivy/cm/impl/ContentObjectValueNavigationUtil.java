package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.IContentObjectValue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Utility to get the {@link IResource WorkspaceResources} for a {@link IContentObjectValue}
 * 
 */
public class ContentObjectValueNavigationUtil
{
  
  /**
   * If the given {@link IContentObjectValue} content is a {@link IFile file}, the method returns the {@link IFile file}
   * of the corresponding {@link IResource WorkspaceResource}.
   * @param contentObjectValue - the content object value from which the file should be retrieved.
   * @return the file or null if the {@link IFile} which content is represented by the
   * {@link IContentObjectValue content object value} can't be found in the current workspace.
   */
  public static IFile getContentObjectValueFile(IContentObjectValue contentObjectValue)
  {
    // The IResource adapter is cast straight to IFile. When there is no adapter, the null passes
    // the cast and is returned as null.
    return (IFile) contentObjectValue.getAdapter(IResource.class);
  }
}
