package ch.veltavan.ivy.page.archive;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.page.archive.internal.PageArchiveEngineManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IPageArchive;

import com.google.inject.ImplementedBy;

import java.io.IOException;

/**
 * The Page Archive Engine Manager
 */
@ImplementedBy(PageArchiveEngineManager.class)
public interface IPageArchiveEngineManager extends IManager
{
  /**
   * Gets the page archive engine for the given process model version.
   * @param pmv
   * @return IPageArchiveEngine
   * @throws PersistencyException
   * @throws ServiceException
   */
  public IPageArchiveEngine getPageArchiveEngine(IProcessModelVersion pmv) throws PersistencyException, ServiceException;

  /**
   * This method gets a page content from a page archive
   * @param taskId
   * @param pageArchiveName
   * @param pageArchive
   * @return String containing the page content
   * @throws IOException
   * @throws PersistencyException 
   */
  public String getPageContentFromArchive(String taskId, String pageArchiveName, IPageArchive pageArchive) throws IOException, PersistencyException;

}
