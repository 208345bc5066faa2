/*
 * Checks that removeRole can take out a member stored with surrounding spaces when it is given the
 * exact value that getRoles reports for that member.
 */
package ch.veltavan.ivy.role.internal.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RoleTest
{
  @Test
  void removeRoleFindsMemberStoredWithSurroundingWhitespace()
  {
    var members = new Role.RoleMembers();
    // The list is assigned directly and wrapped in an ArrayList, because List.of is immutable and
    // removeRole has to change it.
    members.roles = new ArrayList<>(List.of(" Manager "));

    assertTrue(members.removeRole(members.getRoles().get(0)));
    assertEquals(List.of(), members.getRoles());
  }
}
