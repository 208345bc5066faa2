/*
 * Read access to one archived page submission: its owning task and page element, the stored page
 * and its form data, and who submitted it and when. setFormData is its one write. Every member
 * except the two id getters declares PersistencyException.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Date;

@PublicAPI(IvyScriptVisibility.ADVANCED)
public interface IPageArchive
{
  /**
   * Returns the long id, while the deprecated int getIdentifier below cannot hold every long
   * value.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public long getId();
  /**
   * Please use #getId() to get a persistent id of this page archive
   * @return the id of this page archive
   */
  @Deprecated
  public int getIdentifier();
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public ITask getTask() throws PersistencyException;
  
  /**
   * Unlike the getters around it, this one has no PublicAPI annotation, so it is not marked for
   * script visibility.
   */
  public IPageElement getPageElement() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getPageContent() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getPageContentType() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getFormData() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getUserName() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public Date getSubmitTimestamp() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getOriginalTemplateUri() throws PersistencyException;
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getName() throws PersistencyException;
  
  /**
   * Replaces the stored form data.
   */
  public void setFormData( String formData ) throws PersistencyException;
}
