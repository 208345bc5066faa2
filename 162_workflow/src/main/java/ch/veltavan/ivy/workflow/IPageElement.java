/*
 * Holds a page's name and an archive on/off flag, creates IPageArchive records for a task from
 * page content, encoding, form data, user and template URI, and looks archives up by their long
 * id.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.ivy.persistence.PersistencyException;

public interface IPageElement
{
  public long getId();
  
  public String getPid() throws PersistencyException;
  
  public String getName() throws PersistencyException;
  
  public void setName( String name ) throws PersistencyException;
  
  public boolean isPageArchiveEnabled() throws PersistencyException;
  
  public void setPageArchiveEnabled( boolean enabled ) throws PersistencyException;
  
  public IPageArchive createPageArchive(ITask task, String pageContent,
          String encoding, String formData, String user, String templateUri) throws PersistencyException;
  
  public IPageArchive getPageArchive(long pageArchiveId) throws PersistencyException;
  
  /**
   * The result is a boxed Long, which the signature allows to be null.
   */
  public Long setLastSubmittedPageArchiveFormData( ITask theTask, String theFormData ) throws PersistencyException;
}
