package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Utility to get the {@link IResource WorkspaceResources} for a {@link IContentObjectValue},
 * a {@link IContentObject}
 * 
 */
public class ContentObjectNavigationUtil
{
  /**
   * Instances are never created. The class only offers static lookups.
   */
  private ContentObjectNavigationUtil()
  {}
  
  /**
   * <p>
   * For the given resource that represents a {@link IFolder folder} within the CMS folder or a file called <tt>{@value CmConstants#CO_META_FILE_NAME}</tt>
   * (meta file representing an {@link IContentObject}), this method returns the corresponding {@link IContentObject content object}.
   * </p>
   * <p>
   * In all cases where the specified resource is not an {@link IFolder}/{@link IFile} or no {@link IContentObject} can be found for it,
   * the method returns null.
   * </p>
   * 
   * @param resource the resource to get the CMS based content object for
   * @return the CMS based content object or null
   */
  public static IContentObject getContentObject(IResource resource)
  {
    // Files are tried first. Any file not named co.meta gets null from the meta file lookup.
    if (resource instanceof IFile)
    {
      return getContentObjectForMetaFile((IFile) resource);
    }
    else if (resource instanceof IFolder)
    {
      return getContentObjectForCmsFolder((IFolder) resource);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * For the given <tt>{@value CmConstants#CO_META_FILE_NAME}</tt> meta file, this method returns the corresponding
   * {@link IContentObject content object} of its parent folder.
   * <p>
   * In all cases where the specified file is not a <tt>{@value CmConstants#CO_META_FILE_NAME}</tt> file, its parent
   * is not a folder or no {@link IContentObject} can be found for it, the method returns null.
   * </p>
   * 
   * @param coMetaFile
   *          a meta file that lives in a {@link IContentObject} folder
   * @return the CMS based content object or null
   */
  public static IContentObject getContentObjectForMetaFile(IFile coMetaFile)
  {
    // The name check is exact and case-sensitive. A co.meta whose parent is not an IFolder, such
    // as one at project level, yields null.
    if (coMetaFile.getName().equals(CmConstants.CO_META_FILE_NAME) && (coMetaFile.getParent() instanceof IFolder))
    {
      return getContentObjectForCmsFolder((IFolder)coMetaFile.getParent());
    }
    return null;
  }
  
  /**
   * Gets a content object from a CMS folder. The CMS path is the project relative path
   * of the folder without the leading <tt>cms</tt>.
   * 
   * @param cmsFolder folder that is part of a CMS
   * @return the content object in this folder or null
   */
  public static IContentObject getContentObjectForCmsFolder(IFolder cmsFolder)
  {
    // A literal leading "cms" is removed without checking for a separator, e.g. "cms/Images/logo"
    // becomes "/Images/logo" and "cmsX/a" becomes "X/a". Paths without the prefix pass through
    // unchanged.
    String folderPath = StringUtils.removeStart(cmsFolder.getProjectRelativePath().toString(), "cms");
    return getContentObject(cmsFolder, folderPath);
  }
  
  /**
   * Gets the content object for the specified CMS path in the CMS of the process model version that contains the given resource
   * @param resource resource used to find the process model version
   * @param cmsPath path within the CMS
   * @return the content object or null
   */
  public static IContentObject getContentObject(IResource resource, String cmsPath)
  {
    // Every failure on this path yields null: no process model version, no CMS adapter, or a
    // lookup error.
    IProcessModelVersion processModelVersion = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(resource);
    if (processModelVersion == null)
    {
      return null;
    }
    IContentManagementSystem cms = (IContentManagementSystem) processModelVersion.getAdapter(IContentManagementSystem.class);
    if (cms == null)
    {
      return null;
    }
    try
    {
      return cms.findContentObject(cmsPath);
    }
    catch (PersistencyException ex)
    {
      // The lookup error is dropped, so callers cannot tell a read failure from an object that
      // does not exist.
      return null;
    }
  }

  /**
   * Gets the <tt>{@value CmConstants#CO_META_FILE_NAME}</tt> meta file from the specified {@link IContentObject}.
   * 
   * @param contentObject
   *          the content object
   * @return the <tt>co.meta</tt> file or null if there is none
   */
  public static IFile getContentObjectMetaFile(IContentObject contentObject)
  {
    IFolder contentObjectFolder = getContentObjectFolder(contentObject);
    // getMetaFileMember accepts a null folder and returns null for it.
    return getMetaFileMember(contentObjectFolder);
  }

  /**
   * Gets the <tt>{@value CmConstants#CO_META_FILE_NAME}</tt> meta file from the specified {@link IContentObjectValue}.
   *
   * @param contentObjectValue the content object value
   * @return the <tt>co.meta</tt> file or null if there is none
   */
  public static IFile getContentObjectMetaFile(IContentObjectValue contentObjectValue)
  {
    IFolder folder = getContentObjectFolder(contentObjectValue);
    return getMetaFileMember(folder);
  }

  private static IFile getMetaFileMember(IFolder folder)
  {
    if (folder != null)
    {
      // findMember returns null when there is no such member. The instanceof check also rejects a
      // folder that happens to be named co.meta.
      IResource metaFile = folder.findMember(CmConstants.CO_META_FILE_NAME);
      if (metaFile instanceof IFile)
      {
        return metaFile.getAdapter(IFile.class);
      }
    }
    return null;
  }
  
  /**
   * Gets the {@link IFolder folder} of the {@link IContentObject content object} the given
   * {@link IContentObjectValue content object value} belongs to.
   *
   * @param contentObjectValue - the content object value from which the folder should be retrieved.
   * @return the folder or null if the content object can't be read or does not live in an {@link IFolder}.
   */
  public static IFolder getContentObjectFolder(IContentObjectValue contentObjectValue)
  {
    try
    {
      // A PersistencyException while reading the owning content object is turned into null instead
      // of being thrown.
      return getContentObjectFolder(contentObjectValue.getContentObject());
    }
    catch (PersistencyException ex)
    {
      return null;
    }
  }

  /**
   * Gets the {@link IFolder folder} that holds the given {@link IContentObject content object}.
   *
   * @param contentObject the {@link IContentObject content object} for which the folder should be retrieved
   * @return the folder or null if the specified {@link IContentObject content object} does not live in an {@link IFolder}
   */
  public static IFolder getContentObjectFolder(IContentObject contentObject)
  {
    IResource resource = (IResource) contentObject.getAdapter(IResource.class);
    return resource.getAdapter(IFolder.class);
  }
}
