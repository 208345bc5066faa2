/*
 * Checks that a result built earlier is unaffected by errors added to its builder afterwards.
 */
package ch.veltavan.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ValidationResultBuilderTest
{
  @Test
  void earlierResultKeepsItsMessagesWhenBuilderIsReused()
  {
    var builder = ValidationResult.build().error("first");
    var first = builder.toResult();
    builder.error("second");
    builder.toResult();
    // Only "first" may be in it.
    assertEquals(1, first.messages().size());
  }
}
