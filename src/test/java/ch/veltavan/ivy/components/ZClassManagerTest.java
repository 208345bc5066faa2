/*
 * Checks that a class which inherits from two classes does not keep its second superclass alive
 * once the first is deleted. D inherits from A and from X; A is deleted first, then X, and X must
 * then be gone from allClasses.
 */
package ch.veltavan.ivy.components;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ZClassManagerTest
{
  @Test
  void deletingAClassReleasesTheOtherSuperclassOfItsSubclass()
  {
    ZClassManager manager = new ZFacade().classManager();
    ComponentModule module = new ComponentModule();
    ZClass deleted = manager.buildClass(module, "A", BigZClass.class);
    ZClass other = manager.buildClass(module, "X", BigZClass.class);
    ZClass sub = manager.buildClass(module, "D", BigZClass.class);
    manager.makeInherit(sub, deleted);
    manager.makeInherit(sub, other);

    manager.deleteClass(deleted, new ArrayList<>());
    manager.deleteClass(other, new ArrayList<>());

    assertFalse(manager.allClasses().contains(other));
  }
}
