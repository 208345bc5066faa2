/*
 * Checks that a system property source with the prefix sysPropSourceTest lists only the properties
 * below that prefix, with the prefix and the dot removed. sysPropSourceTest.a gives the key a,
 * while the property named exactly sysPropSourceTest is left out.
 */
package ch.veltavan.ivy.configuration.internal.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.internal.LookupKey;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** Java system properties below a prefix. */
class SystemPropertySourceTest
{
  @Test
  void propertyNamedLikeThePrefixIsSkipped()
  {
    System.setProperty("sysPropSourceTest", "whole");
    System.setProperty("sysPropSourceTest.a", "1");
    try
    {
      assertEquals(Set.of(LookupKey.of("a")), new SystemPropertySource("sysPropSourceTest").properties().keySet());
    }
    finally
    {
      // System properties are shared by the whole JVM, so they are cleared in finally to keep them
      // from reaching other tests.
      System.clearProperty("sysPropSourceTest");
      System.clearProperty("sysPropSourceTest.a");
    }
  }
}
