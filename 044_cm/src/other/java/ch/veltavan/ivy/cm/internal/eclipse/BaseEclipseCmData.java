package ch.veltavan.ivy.cm.internal.eclipse;

import ch.veltavan.ivy.cm.exceptions.UnsupportedKeyTypeException;
import ch.veltavan.ivy.cm.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.eclipse.EclipseClassPersistencyService;
import ch.veltavan.ivy.persistence.eclipse.IEclipseFilePersistencyService;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Base class for all CM Data implementations.
 */
abstract class BaseEclipseCmData<T extends IPersistentObject> extends EclipseClassPersistencyService<T>
{

  /**
   * CTOR
   * @param ps
   * @param persistentClass
   */
  protected BaseEclipseCmData(IEclipseFilePersistencyService ps, Class<T> persistentClass)
  {
    super(ps, persistentClass);
  }

  /**
   * Create a ContentDataAccessor
   * @return
   */
  protected IContentDataAccessor getAccessor()
  {
    // Every accessor handed out here is the line-based one.
    return ContentDataAccessor.getLineBasedAccessor();
  }

  /**
   * Resolves the project folder for this pmvKey.
   * @param pmvKey
   * @return
   */
  protected IProject getProject(final PmvKey pmvKey) throws PersistencyException
  {
    // The lookup runs inside a persistence transaction. The result is null when no PMV record
    // exists for the key.
    return (IProject)getPersistencyService().execute(transaction ->
    {
      IClassPersistencyService<ProcessModelVersionData> pmvTable =
                   getPersistencyService().getClassPersistencyService(
                                              ProcessModelVersionData.class);
      IPersistentObjectHandle<ProcessModelVersionData> handle = pmvTable.read(transaction, pmvKey);
      return handle == null ? null : handle.getObject(transaction).getProject();
    });
  }

  /**
   * Resolves the folder for this CMS.
   * @param cmKey
   * @return
   */
  protected IFolder getCmsFolder(CmKey cmKey) throws PersistencyException
  {
    // Precondition: a PMV record must exist for the key, because the project is used here without
    // a null check.
    IProject project = getProject(cmKey.getPmvKey());
    String cmsName = cmKey.getCmsName();
    return project.getFolder(cmsName);
  }
  
  /**
   * Resolves the folder for the CMS with the given name in the given project.
   * @param project
   * @param cmsName
   * @return
   */
  protected IFolder getCmsFolder(IProject project, String cmsName)
  {
    // Asserts only run when the JVM has assertions enabled, so nulls are not rejected otherwise.
    assert (project != null && cmsName != null) : "Project and CmsName must be given!";
    return project.getFolder(cmsName);
  }

  /**
   * Resolves the content object folder.
   * @param cmKey
   * @return
   * @throws PersistencyException
   */
  protected IFolder getCoFolder(CmKey cmKey)
                throws PersistencyException
  {
    IFolder cmsFolder = getCmsFolder(cmKey);
    String uri = cmKey.getUri();
    assert (uri.startsWith("/") || uri.equals(""))
      : "Uri must be absolute, relative Uri is not supported";
    // The leading slash is stripped so the URI resolves relative to the CMS folder. For example,
    // "/a/b" gives the folder a/b inside the CMS folder.
    IPath uriPath = new Path(uri.startsWith("/") ? uri.substring(1) : uri);
    return cmsFolder.getFolder(uriPath);
  }

  /**
   * Nothing to do.
   */
  public void start()
  {
    // EMPTY Body
  }

  /**
   * Nothing to do
   */
  public void stop()
  {
    // EMPTY Body
  }

  /**
   * Always returns null.
   */
  public Long getNextKey(IPersistentTransaction transaction)
  {
    // Keys are never generated here. Keys of this service are CmKey objects (see checkKeyType).
    return null;
  }

  /**
   * Check if the given key is a CmKey.
   */
  public void checkKeyType(Object key) throws UnsupportedKeyTypeException
  {
    // Anything that is not a CmKey is rejected, including null, since instanceof is false for
    // null.
    if(!(key instanceof CmKey))
    {
      throw new UnsupportedKeyTypeException(key);
    }
  }

}
