/*
 * Checks that stopping a ProcessIntermediateEventBeanHolder that was never started throws a
 * ServiceException and leaves its state STOPPED. The engine's process model version and the
 * intermediate event element are dynamic proxies that answer each call by its return type.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.log.Logger;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ProcessIntermediateEventBeanHolderTest
{
  @Test
  void stopOfStoppedHolderKeepsItStopped()
  {
    // The subclass gives no class loader provider, answering null.
    var engine = new ProcessIntermediateEventBeanEngine(null, stub(IProcessModelVersion.class), null)
    {
      @Override
      IvyWebAppClassLoaderProvider getClassLoaderProvider()
      {
        return null;
      }
    };
    var holder = new ProcessIntermediateEventBeanHolder(new ProcessIntermediateEventBeanInfo(engine, stub(IIntermediateEventElement.class)));

    // A stop without a previous start fails.
    assertThrows(ServiceException.class, holder::stop);

    // Despite the failure, the state stays STOPPED.
    assertEquals(ServiceState.STOPPED, holder.getServiceState());
  }

  @SuppressWarnings("unchecked")
  private static <T> T stub(Class<T> type)
  {
    // Empty text for String results, a new nested stub for interface results on every call, null
    // for all else.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      Class<?> result = method.getReturnType();
      if (result == String.class)
      {
        return "";
      }
      // This check also holds for an Object return type, which then gets the logger.
      if (result.isAssignableFrom(Logger.class))
      {
        return Logger.getLogger(ProcessIntermediateEventBeanHolderTest.class);
      }
      if (result.isInterface())
      {
        return stub(result);
      }
      return null;
    });
  }
}
