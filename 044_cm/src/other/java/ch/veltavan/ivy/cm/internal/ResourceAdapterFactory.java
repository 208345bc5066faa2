/*
 * Maps content management entities to workspace resources for the Eclipse adapter mechanism, and
 * answers only requests for IResource. An entity qualifies only if it is also a persistent client
 * object whose key is a CmKey; the key's CMS name selects a folder in the entity's project. A
 * whole CMS maps to that folder, a content object to the subfolder at its URI, and a content
 * object value to the first file in that subfolder whose name starts with the value's GUID. Any
 * other case, and any persistence or workspace failure, yields null.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.IContentManagementEntity;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObject;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Adapter-Factory to create workspace resources for CMS entities.
 * 
 */
public class ResourceAdapterFactory implements IAdapterFactory
{
  /**
   * Shared by all instances; records unsupported entity types and failures while resolving
   * resources.
   */
  private static final Logger LOGGER = Logger.getClassLogger(ResourceAdapterFactory.class);
  
  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
   */
  @Override
  @SuppressWarnings("unchecked")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (IResource.class.equals(adapterType))
    {
      if (adaptableObject instanceof IContentManagementEntity && adaptableObject instanceof IPersistentClientObject)
      {
        Object key = ((IPersistentClientObject) adaptableObject).getKey();
        // Without a CmKey there is no CMS name to locate the folder, so the entity cannot be
        // adapted.
        if (!(key instanceof CmKey))
        {
          return null;
        }
        
        CmKey cmKey = (CmKey) key;
    
        try
        {
          IContentManagementEntity entity = (IContentManagementEntity) adaptableObject;      

          IProject project = entity.getProcessModelVersion().getProject();
          IFolder cmsFolder = (IFolder) project.findMember(cmKey.getCmsName());

          if (entity instanceof IContentManagementSystem)
          {
            return cmsFolder;
          }

          if (entity instanceof IContentObject)
          {
            return this.getCoFolder(cmsFolder, (IContentObject) entity);
          }

          if (entity instanceof IContentObjectValue)
          {
            IContentObjectValue cov = (IContentObjectValue) entity;

            IFolder coFolder = this.getCoFolder(cmsFolder, cov.getContentObject());
            if (coFolder != null)
            {
              // members() throws CoreException if the folder cannot be read, which is logged
              // below; matching is by name prefix, so GUID "abc" matches a file named "abc_en",
              // and the first match in member order wins.
              for (IResource res : coFolder.members())
              {
                if ((res instanceof IFile) && (res.getName().startsWith(cov.getGuid())))
                {
                  return res;
                }
              }
            }
            return null;
          }
          LOGGER.warn("Cannot create resource adapter for: {0} (invalid adaptable object type or implementation class)", new Object[] {cmKey});
          return null;
        }
        catch (PersistencyException ex)
        {
          LOGGER.error("Failed to create resource adapter for: {0}", ex, new Object[] {cmKey});
          return null;
        }
        catch (CoreException ex)
        {
          LOGGER.error("Failed to access content object value: {0}", ex, new Object[] {cmKey});
          return null;
        }
      }
      return null;
    } 
    return null;
  }
  
  private IFolder getCoFolder(IFolder cmsFolder, IContentObject co) throws PersistencyException
  {
    // When the project has no member with the CMS name, the null folder passes on as null instead
    // of failing the lookup.
    if (cmsFolder == null)
    {
      return null;
    }
    // The URI is used as a path relative to the CMS folder; findMember returns null when nothing
    // exists there.
    IPath coPath = new Path(co.getUri());
    IResource coFolder = cmsFolder.findMember(coPath);
    return (IFolder)coFolder;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class[] getAdapterList()
  {
    // Must agree with getAdapter, which answers only IResource requests.
    return new Class[] {IResource.class};
  }
}
