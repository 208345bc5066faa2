/*
 * Writes the ids of finished tasks into a parameter map. The same collector then reads them back
 * through a request proxy whose getParameter looks them up in that map. The last id in the list,
 * 15, is expected as the last finished task.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.request.IRequest;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The ids of tasks finished in a chain of auto tasks are handed on as a request parameter. */
class FinishedTasksCollectorTest
{
  @Test
  void lastFinishedTaskIsTheOneAddedLast() throws Exception
  {
    var collector = new FinishedTasksCollector();
    Map<String, Object> parameters = new HashMap<>();
    collector.putFinishedTaskIdsTo(parameters, List.of(12L, 15L));
    // Every proxy method other than getParameter returns null.
    IRequest request = (IRequest) Proxy.newProxyInstance(IRequest.class.getClassLoader(), new Class<?>[] {IRequest.class},
            (proxy, method, args) -> "getParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
    // Injecting the proxy into the private request field makes the collector read from the map
    // instead of from a live request.
    var field = FinishedTasksCollector.class.getDeclaredField("request");
    field.setAccessible(true);
    field.set(collector, request);

    assertEquals(Optional.of(15L), collector.getLastFinishedTaskId());
  }
}
