package ch.veltavan.ivy.page.archive;

import ch.veltavan.ivy.enginemanagerbase.IEngine;
import ch.veltavan.ivy.htmldialog.request.IPageResponse;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;

import java.io.IOException;

/**
 * Engine for one process model version that sits in front of the page and BPM engines. It passes
 * page and submit requests on and, for tasks that archive pages, records the rendered page or the
 * submitted form data.
 */
public interface IPageArchiveEngine extends IEngine
{

  /**
   * Forwards an ivyPid page request and archives the page if necessary.
   * @param request
   * @param response
   * @throws PersistencyException
   * @throws RequestException
   * @throws ServiceException
   */
  void processProcessPageRequest(IProcessPageRequest request, IPageResponse response) throws PersistencyException, RequestException, ServiceException;

  /**
   * Forwards an ivyPid submit request and archives the submitted data if necessary.
   * @param request
   * @param response
   * @throws RequestException
   * @throws PersistencyException
   * @throws ServiceException
   * @throws IOException
   */
  void processProcessRequest(IProcessRequest request, IResponse response) throws RequestException, PersistencyException, ServiceException, IOException;

}
