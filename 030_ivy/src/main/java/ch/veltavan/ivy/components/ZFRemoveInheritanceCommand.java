/*
 * Removes the inheritance link from the command's class to the given superclass, then repairs the
 * module: every class in the same module refreshes its own connections, and the facade deletes
 * valency violators in that module. Listeners then hear that the class changed and lost fields.
 * The command reports itself as not undoable.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.ZClassDelta;

import java.util.ArrayList;
import java.util.List;

/** Removes the inheritance between a class and its superclass. */
public class ZFRemoveInheritanceCommand extends ZFClassCommand {

  private final ZClass superclass;

  public ZFRemoveInheritanceCommand(ZClass zClass, ZClass superclass, ZFacade zf) {
    super(zClass, zf);
    this.superclass = superclass;
  }

  @Override
  public String toString() {
    return "ZFRemoveInheritanceCommand(" + getZClass() + " no more extends " + superclass + ")";
  }

  @Override
  protected void performExecute() {
    classManager().deleteInheritance(getZClass(), superclass);
    for (ZClass zClass : zFacade().allClasses()) {
      if (zClass.getModule() == getModule()) {
        zClass.updateOwnConnections();
      }
    }
    final List<ZClassDelta> delta = new ArrayList<>();
    zFacade().deleteValencyViolators(getModule(), delta);
    listeners().classChanged(getZClass());
    listeners().fieldsDeleted(getZClass());
  }

  @Override
  public boolean isUndoable() {
    return false;
  }

}
