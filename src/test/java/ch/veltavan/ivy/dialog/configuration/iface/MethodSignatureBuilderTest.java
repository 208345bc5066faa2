/*
 * Checks how signatures are parsed into their parts and built again, with nested generics and
 * after a rename.
 */
package ch.veltavan.ivy.dialog.configuration.iface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MethodSignatureBuilderTest
{
  @Test
  void nestedGenericArgumentFollowedByAnotherArgumentIsAccepted()
  {
    // The comma inside Map<List<String>,Integer> must not split the argument, so one input type
    // remains.
    MethodSignatureBuilder builder = MethodSignatureBuilder.parse("start(Map<List<String>,Integer>)");

    assertEquals(List.of("Map<List<String>,Integer>"), builder.getInTypes());
  }

  @Test
  void renamedMethodIsBuiltWithNewName()
  {
    MethodSignatureBuilder builder = MethodSignatureBuilder.parse("start(String)");
    // Builds once before the rename, so a signature built earlier must not be returned again.
    builder.toMethodSignature();

    builder.setMethodName("open");

    assertEquals("open(String)", builder.toMethodSignature().getSignature());
  }
}
