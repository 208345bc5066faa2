/*
 * Pairs one registered service with the services that depend on it and with the flag
 * ServiceManager uses to block concurrent state changes. It is also published as an MBean whose
 * start and stop operations forward to the service.
 */
package ch.veltavan.ivy.service.impl;

import ch.veltavan.ivy.service.IService;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The object name and description are filled from the held service's id and description.
 */
@MBean(
        value = "ivy Engine:type=Service,name=#{service.id}",
        description = "#{service.description}")
class ServiceHolder {

  @MInclude
  private final IService service;
  /**
   * Copy-on-write, so adds and removes can run while another thread iterates. Duplicates are kept,
   * and remove drops every occurrence.
   */
  private final List<IService> dependentServices = new CopyOnWriteArrayList<>();
  /**
   * Plain field; ServiceManager reads and writes it only while synchronized on this holder.
   */
  private boolean isStateChangeInProgress;

  ServiceHolder(IService service) {
    this.service = service;
  }

  IService getService() {
    return service;
  }

  boolean isStateChangeInProgress() {
    return isStateChangeInProgress;
  }

  void setStateChangeInProgress(boolean isStateChangeInProgress) {
    this.isStateChangeInProgress = isStateChangeInProgress;
  }

  void addDependentService(IService dependent) {
    dependentServices.add(dependent);
  }

  void removeDependentService(IService dependent) {
    dependentServices.removeIf(dependent::equals);
  }

  List<IService> getDependentServices() {
    // Returns a snapshot, so callers may loop over it while dependents are added or removed.
    return List.copyOf(dependentServices);
  }

  @MOperation(impact = MOperation.Impact.ACTION, description = "Brings the service from state STOPPED into state RUNNING.")
  private void start() {
    service.start();
  }

  @MOperation(impact = MOperation.Impact.ACTION, description = "Brings the service from state RUNNING into state STOPPED. Attention this may harm the current operation of the ivy engine!")
  private void stop() {
    service.stop();
  }
}
