/*
 * Adds one connection to a net, then adds a second one at index 3, although the list holds only
 * one element. The second is expected to be appended after the first.
 */
package ch.veltavan.ivy.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BigZClassTest
{
  @Test
  void connectionAtAnIndexBeyondTheEndIsAppended()
  {
    BigZClass net = new BigZClass();
    ZField port = new ZField(net);
    ZConnection first = new ZConnection(new ZPath(new ZField(net), port), new ZPath(new ZField(net), port));
    ZConnection second = new ZConnection(new ZPath(new ZField(net), port), new ZPath(new ZField(net), port));
    net.addOwnConnection(first);

    net.addOwnConnection(second, 3);

    assertEquals(List.of(first, second), net.ownConnections());
  }
}
