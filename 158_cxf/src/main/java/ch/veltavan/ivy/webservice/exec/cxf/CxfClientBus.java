package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.ivy.webservice.exec.cxf.internal.ReflectionUtil;

import java.util.concurrent.Callable;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.Configurer;
import org.apache.cxf.transport.ConduitInitiator;
import org.apache.cxf.transport.http.HTTPConduitFactory;
import org.apache.cxf.transport.http.asyncclient.AsyncHTTPConduitFactory;
import org.apache.cxf.transport.http.asyncclient.AsyncHttpTransportFactory;

@SuppressWarnings("restriction")
public class CxfClientBus
{
  
  private static Bus CLIENT_BUS;

  /**
   * Builds one shared bus on first use and returns it afterwards. Synchronized, so only one thread
   * builds and stores the bus and every thread sees the stored one.
   */
  private synchronized static Bus getClientBus() {
    if (CLIENT_BUS == null) {
      CLIENT_BUS = newClientBus();
    }
    return CLIENT_BUS;
  }

  /**
   * Only called by getClientBus, under its lock, so only one thread at a time creates and sets up a bus.
   */
  private static Bus newClientBus() {
    Bus theBus = createClientBus();
    registerCxfExtensions(theBus);
    enableAsyncHttpClientByDefault(theBus);
    return theBus;
  }

  private static void registerCxfExtensions(Bus bus) {
    bus.setExtension(new AsyncHTTPConduitFactory(bus), HTTPConduitFactory.class);
    bus.setExtension(new AsyncHttpTransportFactory(), ConduitInitiator.class);
    bus.setExtension(new CxfClientConfigurer(), Configurer.class);
  }

  private static void enableAsyncHttpClientByDefault(Bus bus) {
    bus.setProperty("use.async.http.conduit", Boolean.TRUE);
  }

  private static Bus createClientBus() {
    try {
      // Any failure while creating the bus, checked or not, surfaces as an IllegalStateException.
      return ReflectionUtil.cxfTcl().callInContext(() -> BusFactory.newInstance().createBus());
    } catch (Exception ex) {
      throw new IllegalStateException("Failed to create CXF Bus for client calls", ex);
    }
  }

  public static <T> T runWithClientBus(Callable<T> callable) throws Exception {
    // The client bus is this thread's default only while the callable runs. The previous default,
    // even null, is restored in finally, also when the callable throws.
    Bus original = BusFactory.getAndSetThreadDefaultBus(getClientBus());
    try {
      return callable.call();
    } finally {
      BusFactory.setThreadDefaultBus(original);
    }
  }
}
