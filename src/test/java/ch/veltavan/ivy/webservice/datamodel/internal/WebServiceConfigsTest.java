/*
 * Checks the configuration model's web service client list: handing the list from the getter back
 * to the setter must keep its entries, and removing one of two clients created with the same key
 * must remove only that instance.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class WebServiceConfigsTest
{
  @Test
  void handingTheLiveClientListBackKeepsTheClients()
  {
    var configs = newConfigs();
    configs.createClient("a");
    configs.createClient("b");
    // The list goes straight back in; afterwards both the client list and the configurations must
    // still count two.
    configs.webServiceClients(configs.webServiceClients());
    assertEquals(2, configs.webServiceClients().size());
    assertEquals(2, configs.getWebServiceConfigurations().size());
  }

  @Test
  void removingOneOfTwoClientsWithTheSameKeyKeepsTheOther()
  {
    var configs = newConfigs();
    var first = configs.createClient("same");
    configs.createClient("same");
    // Removal is by instance, so the second client with the same key stays and is still found by
    // that key.
    configs.removeClient(first);
    assertEquals(1, configs.webServiceClients().size());
    assertEquals("same", configs.findWebServiceConfig("same").getKey());
  }

  /** A model on a storage that is no workspace resource, so changes fire no event. */
  private static WebServiceConfigs newConfigs()
  {
    // The storage proxy answers false to boolean methods and null to all others.
    var storage = (IDataModelStorage) Proxy.newProxyInstance(IDataModelStorage.class.getClassLoader(),
            new Class<?>[] {IDataModelStorage.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    var configs = new WebServiceConfigs(storage, null);
    configs.initDefaultModel();
    return configs;
  }
}
