package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.webservice.process.internal.WebServiceProcessBeanEngineManager;

import com.google.inject.ImplementedBy;

import org.apache.cxf.Bus;

@ImplementedBy(WebServiceProcessBeanEngineManager.class)
public interface IWebServiceProcessBeanEngineManager extends IManager {
  IWebServiceProcessBeanEngine getWebServiceProcessBeanEngine(Project project);
  /**
   * A bus is keyed by address and port together; removeBus needs the same pair that addBus was
   * given.
   */
  void addBus(String address, int port, Bus bus);
  void removeBus(String address, int port);

  static IWebServiceProcessBeanEngineManager instance() {
    return DI.get(IWebServiceProcessBeanEngineManager.class);
  }
}
