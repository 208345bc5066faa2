package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.webservice.process.internal.WebServiceProcessBeanEngineManager;

import com.google.inject.ImplementedBy;

import org.apache.cxf.Bus;

@ImplementedBy(WebServiceProcessBeanEngineManager.class)
public interface IWebServiceProcessBeanEngineManager extends IManager {
  IWebServiceProcessBeanEngine getWebServiceProcessBeanEngine(IProcessModelVersion pmv);
  /**
   * A bus is keyed by the application name; removeBus needs the name that addBus was given.
   */
  void addBus(String appName, Bus bus);
  void removeBus(String appName);

  static IWebServiceProcessBeanEngineManager instance() {
    return DI.get(IWebServiceProcessBeanEngineManager.class);
  }
}
