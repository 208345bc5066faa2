package ch.veltavan.ivy.richdialog.exec.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IServletHolder;
import ch.veltavan.ivy.richdialog.exec.internal.servlet.UlcServletContainerAdapterManager;
import ch.veltavan.ivy.service.ServiceException;

import com.google.inject.ImplementedBy;

/**
 * Guice uses UlcServletContainerAdapterManager when no explicit binding is given. Each process
 * model version has its own adapter, started on first request and reused afterwards. stopEngine
 * only acts if that engine is running.
 */
@ImplementedBy(UlcServletContainerAdapterManager.class)
public interface IUlcServletContainerAdapterManager extends IRequestHandler, IManager, IServletHolder
{
  /**
   * Starts a new servlet engine with given process model version if not already running,
   * or returns an existing one .
   * @param pmv process model version to run the servlet engine for
   * @return started {@link IUlcServletContainerAdapter} within a servlet engine if not already started
   * @throws ServiceException 
   * @throws PersistencyException 
   */
  IUlcServletContainerAdapter getUlcServletContainerAdapter(IProcessModelVersion pmv) throws ServiceException, PersistencyException;

  /**
   * Stops a the servlet engine for the given process model version if it is running
   * @param pmv process model version which servlet engine should be stopped
   * @throws PersistencyException
   * @throws ServiceException
   */
  void stopEngine(IProcessModelVersion pmv) throws PersistencyException, ServiceException;


}
