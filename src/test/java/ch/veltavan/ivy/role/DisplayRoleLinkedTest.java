/*
 * Loads a role tree from inline XML into a RoleConfiguration whose storage proxy answers false to
 * boolean calls and null otherwise. It builds linked display roles for A under X and for C under
 * B, and checks that linked A may not move beside linked C.
 */
package ch.veltavan.ivy.role;

import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.role.internal.RoleConfiguration;
import ch.veltavan.ivy.role.internal.RoleConfigurationManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DisplayRoleLinkedTest
{
  @Test
  void cannotMoveNextToMemberOfOwnDescendant() throws Exception
  {
    // Methods with a primitive boolean result need a non-null answer, because a proxy that returns
    // null for a primitive result throws.
    var storage = (IDataModelStorage) Proxy.newProxyInstance(IDataModelStorage.class.getClassLoader(),
            new Class<?>[] {IDataModelStorage.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    var config = new RoleConfiguration(storage, new RoleConfigurationManager(null));
    // Everybody > A > B (member C), Everybody > X (member A), Everybody > C
    config.load(new ByteArrayInputStream(("<role><identifier>Everybody</identifier>"
            + "<role><identifier>A</identifier><role><identifier>B</identifier><roleMembers><role>C</role></roleMembers></role></role>"
            + "<role><identifier>X</identifier><roleMembers><role>A</role></roleMembers></role>"
            + "<role><identifier>C</identifier></role></role>").getBytes(StandardCharsets.UTF_8)));
    // The parents match the roleMembers in the XML: A is a member of X, and C is a member of B.
    var linkedA = DisplayRole.createLinked(config.findRole("A"), DisplayRole.createRole(config.findRole("X")));
    var linkedC = DisplayRole.createLinked(config.findRole("C"), DisplayRole.createRole(config.findRole("B")));

    // A as a member of B would make A a member below itself
    assertFalse(linkedA.canMoveAsSibling(linkedC));
  }
}
