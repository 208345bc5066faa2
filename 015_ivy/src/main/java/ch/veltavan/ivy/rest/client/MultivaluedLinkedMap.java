/*
 * Provides a JAX-RS multivalued map backed by a LinkedHashMap, so keys iterate in insertion order.
 */
package ch.veltavan.ivy.rest.client;

import java.util.LinkedHashMap;

import javax.ws.rs.core.AbstractMultivaluedMap;

public class MultivaluedLinkedMap<K, V>
        extends AbstractMultivaluedMap<K, V>
{
  public MultivaluedLinkedMap()
  {
    super(new LinkedHashMap<>());
  }
}
