/*
 * Checks that copying an error object through the create overload that takes another error keeps
 * its parameter array, element by element.
 */
package ch.veltavan.ivy.ulc.shared.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * Copies of the rich-dialog client's error objects.
 */
class IvyErrorObjectTest
{
  @Test
  void aCopyKeepsAllParameters()
  {
    IvyErrorObject error = IvyErrorObject.create(7, "Error", "code", "x", new Object[] {"a", "b"});
    assertArrayEquals(error.getParameter(), IvyErrorObject.create(error).getParameter());
  }
}
