/*
 * Keeps a pool of reusable web service clients for each class loader. computeIfAbsent takes a
 * client out of the pool, creating one through the supplier when the pool is empty, and giveback
 * puts it back. Both methods are synchronized on the holder, so a pooled client is handed to only
 * one caller at a time.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

@ProcessElementScoped
/**
 * ClassLoader-specific WebService client holder.<br>
 * <br>
 * As we don't actively collect them, its important that WebServiceClients stay light-weight!
 */
public class WebServiceClientHolder {
  private final ClassLoaderLocalVariable<LinkedList<WebServiceClient>> webServiceClients = ClassLoaderLocalVariable.create();

  public synchronized WebServiceClient computeIfAbsent(Supplier<WebServiceClient> supplier) {
    LinkedList<WebServiceClient> clients = webServiceClients.get();
    // On first use, the supplied client's own class loader holder keys the new pool. That client
    // is then removed again below, leaving the pool empty until it is given back.
    if (clients == null) {
      clients = new LinkedList<>();
      WebServiceClient client = supplier.get();
      clients.add(client);
      webServiceClients.forClassLoaderHolder(client.getWebServiceClientConfig().getClassLoaderHolder()).set(clients);
    }
    if (clients.isEmpty()) {
      clients.add(supplier.get());
    }
    return clients.removeFirst();
  }

  public synchronized void giveback(WebServiceClient client) {
    List<WebServiceClient> clients = webServiceClients.get();
    if (clients != null) {
      clients.add(client);
    }
  }

  /**
   * Returns the current class loader's pool list itself, or null if none was created.
   */
  public List<WebServiceClient> getWebServiceClients() {
    return webServiceClients.get();
  }
}
