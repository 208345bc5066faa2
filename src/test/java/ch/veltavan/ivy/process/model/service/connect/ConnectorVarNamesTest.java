/*
 * Builds a gateway and two incoming sequence flows as dynamic proxies, and keeps each flow's
 * target variable name in a plain map. It runs ConnectorVarNames.updateIn and checks that the
 * blank name becomes in2, because the later arc already holds in1, which stays unchanged.
 */
package ch.veltavan.ivy.process.model.service.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectorVarNamesTest
{
  @Test
  void blankArcGetsNameNotUsedByLaterArc()
  {
    // HashMap is used because the proxy writes the new name into the map, and Map.of gives an
    // unmodifiable map.
    Map<String, String> blank = new HashMap<>(Map.of("in", ""));
    Map<String, String> named = new HashMap<>(Map.of("in", "in1"));
    List<SequenceFlow> arcs = List.of(arc(blank), arc(named));
    // The gateway proxy answers getIncoming with both arcs in order and returns null for every
    // other method.
    Gateway gateway = (Gateway) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Gateway.class},
            (p, m, a) -> m.getName().equals("getIncoming") ? arcs : null);

    new ConnectorVarNames(gateway).updateIn();

    assertEquals("in2", blank.get("in"));
    assertEquals("in1", named.get("in"));
  }

  private static SequenceFlow arc(Map<String, String> vars)
  {
    // Each arc proxy reads and writes its target variable name through its own map, so the test
    // sees what updateIn set.
    return (SequenceFlow) Proxy.newProxyInstance(ConnectorVarNamesTest.class.getClassLoader(), new Class<?>[] {SequenceFlow.class},
            (p, m, a) -> switch (m.getName()) {
              case "getTargetVariableName" -> vars.get("in");
              case "setTargetVariableName" -> vars.put("in", (String) a[0]);
              default -> null;
            });
  }
}
