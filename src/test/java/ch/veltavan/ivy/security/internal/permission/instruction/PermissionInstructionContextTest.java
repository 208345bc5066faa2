/*
 * Checks that a PermissionInstructionContext whose authorisable object returns null for any
 * argument answers hasPermission with false instead of throwing.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;

import org.junit.jupiter.api.Test;

class PermissionInstructionContextTest
{
  @Test
  void objectWithoutSecurityContextHasNoPermission()
  {
    // The lambda ignores its argument and returns null, so no security context can be reached
    // through this object.
    IAuthorisable withoutContext = tx -> null;
    assertFalse(new PermissionInstructionContext(null, withoutContext, null).hasPermission(null));
  }
}
