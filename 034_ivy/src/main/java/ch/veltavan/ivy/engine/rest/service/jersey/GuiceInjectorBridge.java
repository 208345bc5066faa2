/*
 * Connects a Jersey HK2 service locator to the global Guice injector, so objects that HK2 creates
 * can receive Guice-bound dependencies.
 */
package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.di.restricted.DiCore;

import com.google.inject.Injector;

import org.glassfish.hk2.api.ServiceLocator;
import org.jvnet.hk2.guice.bridge.api.GuiceBridge;
import org.jvnet.hk2.guice.bridge.api.GuiceIntoHK2Bridge;

public class GuiceInjectorBridge
{
  static void addToLocator(ServiceLocator locator)
  {
    // This must run first, because it registers the GuiceIntoHK2Bridge service that the next line
    // fetches.
    GuiceBridge.getGuiceBridge().initializeGuiceBridge(locator);
    GuiceIntoHK2Bridge guiceBridge = locator.getService(GuiceIntoHK2Bridge.class);
    guiceBridge.bridgeGuiceInjector(DiCore.getGlobalInjector().getInstance(Injector.class));
  }
}
