package ch.veltavan.ivy.service;

import com.axonivy.jmx.MAttribute;

/**
 * Representation of a service that is managed by the {@link IServiceManager}.
 * This interface offers methods to start and stop a service. A service
 * has a state (starting, running, stopping, stopped). Methods dealing with
 * service state change can throw exceptions. All exceptions thrown during
 * start or stop must derive from the
 * {@link ch.veltavan.ivy.service.ServiceException}class.
 */
public interface IService {

  /**
   * @return the unique service id.
   */
  @MAttribute
  String getId();

  /**
   * @return description of the service
   */
  @MAttribute
  String getDescription();

  /**
   * This method is called to start the service. If the start procedure of the
   * service requires a long time to complete, the method should generate an
   * additional thread and perform the service start asynchronously.
   *
   * @throws ServiceException if the start fails.
   */
  void start();

  /**
   * This method is called to stop the service. If the shutdown procedure of the
   * service requires a long time to complete, the method should generate an
   * additional thread and perform the shutdown asynchronously.
   *
   * @throws ServiceException if the shutdown fails.
   */
  void stop();

  /**
   * @return the state of the service (starting, running, stopping, stopped).
   */
  @MAttribute(description = "State of the service. One of STOPPED, RUNNING, STARTING, STOPPING.")
  ServiceState getServiceState();
}
