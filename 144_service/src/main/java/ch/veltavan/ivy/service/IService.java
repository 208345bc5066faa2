package ch.veltavan.ivy.service;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;

public interface IService
{

  /*
   * General operations.
   * These operations are the basic operations for managing the service.
   */

  void start();

  void stop();

  @MOperation(
  description = "Brings the service from state RUNNING into state HALTED. " +
                "Attention this may harm the current operation of the ivy engine!",
  impact = MOperation.Impact.ACTION)
  void halt();

  /**
   * Reverses halt, taking the service from HALTED back to RUNNING.
   */
  @MOperation(
  description = "Brings the service from state HALTED into state RUNNING.",
  impact = MOperation.Impact.ACTION)
  void proceed();

  /*
   * Getters for basic parameters.
   * These parameters are common for all services.
   */

  @MAttribute(
  description="State of the service. On of STOPPED, RUNNING, HALTED, STARTING, STOPPING, HALTING, PROCEEDING.")
  ServiceState getServiceState();

  @MAttribute
  String getId();

  @MAttribute
  String getDescription();

}
