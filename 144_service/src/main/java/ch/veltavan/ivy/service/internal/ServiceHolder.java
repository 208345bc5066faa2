package ch.veltavan.ivy.service.internal;

import ch.veltavan.ivy.service.restricted.IService;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@MBean(value = "ivy Engine:type=Service,name=#{service.id}",
        description = "#{service.description}")
class ServiceHolder
{
  @MInclude
  private final IService service;
  private final List<IService> dependentServices = new ArrayList<IService>();
  /**
   * ServiceManager reads and sets this flag while holding this holder's monitor.
   */
  private boolean isStateChangeInProgress;

  ServiceHolder(IService service)
  {
    this.service = service;
  }

  boolean isStateChangeInProgress()
  {
    return this.isStateChangeInProgress;
  }

  void setStateChangeInProgress(boolean isStateChangeInProgress)
  {
    this.isStateChangeInProgress = isStateChangeInProgress;
  }

  IService getService()
  {
    return this.service;
  }

  /**
   * Add a service that requires us to be in state RUNNING.
   * @param dependent
   */
  void addDependentService(IService dependent)
  {
    // The list is guarded by its own monitor. Duplicates are kept; a removal drops them all.
    synchronized(dependentServices)
    {
      this.dependentServices.add(dependent);
    }
  }

  /**
   * Check whether the given service is registered as dependent on us.
   * @param dependent
   */
  boolean isDependentService(IService dependent)
  {
    synchronized(dependentServices)
    {
      return dependentServices.contains(dependent);
    }
  }

  /**
   * Remove a service that requires us to be in state RUNNING, every occurrence of it.
   * @param dependent
   */
  void removeDependentService(IService dependent)
  {
    synchronized(dependentServices)
    {
      dependentServices.removeIf(other -> Objects.equals(dependent, other));
    }
  }

  IService[] getDependentServices()
  {
    synchronized(dependentServices)
    {
      // Returns a copy, so callers can iterate without holding the lock.
      return dependentServices.toArray(new IService[dependentServices.size()]);
    }
  }
  
  @MOperation(impact = MOperation.Impact.ACTION,
    description = "Brings the service from state STOPPED into state RUNNING.")
  private void start() {
    this.service.start();      
  }
  
  @MOperation(impact = MOperation.Impact.ACTION,
    description = "Brings the service from state RUNNING into state STOPPED. " +
      "Attention this may harm the current operation of the ivy engine!")
  private void stop() {
    this.service.stop();
  }
}
