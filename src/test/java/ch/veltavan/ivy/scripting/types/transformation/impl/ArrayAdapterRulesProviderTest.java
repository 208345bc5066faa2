/*
 * Checks that ArrayAdapterRulesProvider's hasRule agrees with a non-null getRule for a String
 * array to an Object list, and that getRule gives null when the target is the null type.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.veltavan.ivy.scripting.objects.util.MetaType;

class ArrayAdapterRulesProviderTest
{
  /**
   * The shared singleton, so the test sees the same rules as any other user.
   */
  private final ArrayAdapterRulesProvider provider = ArrayAdapterRulesProvider.SINGLETON;

  @Test
  void arrayToWiderListHasTheRuleThatGetRuleGives()
  {
    MetaType<String[]> array = MetaType.valueOf(String[].class);
    MetaType<?> objects = MetaType.listOf(Object.class);
    assertNotNull(provider.getRule(array, objects));
    assertTrue(provider.hasRule(array, objects));
  }

  @Test
  void listToTypeWithoutJavaClassHasNoRule()
  {
    assertNull(provider.getRule(MetaType.listOf(String.class), MetaType.nullType()));
  }
}
