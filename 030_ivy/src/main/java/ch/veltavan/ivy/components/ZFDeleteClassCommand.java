/*
 * Deletes a class through the class manager, which records the changes in a delta list. It then
 * removes valency violators and notifies listeners for the class's module. With the subnet flag
 * set, it first deletes the classes of its fields that lie in the same module, using nested
 * commands that recurse the same way. Undo re-registers the class and its subclass tree, restores
 * superclass links, replays the delta, and then undoes the nested deletions.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.more.ZClassDelta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ZFDeleteClassCommand extends ZFClassCommand
{

  private List<ZClassDelta> delta;
  private List<ZClass> superclasses;
  /**
   * Null unless subnet deletion was requested; the null checks in execute and undo switch the
   * recursion on or off.
   */
  private ArrayList<ZFDeleteClassCommand> subnetsCommands;

  /**
   * @param deleteSubnets true if this command should recursively delete the subnet classes
   * of its fields which belong to the same module. These deletions are undone together
   * with this command.
   */
  public ZFDeleteClassCommand(ZClass zClass, ZFacade zf)
  {
    this(zClass, false, zf);
  }

  public ZFDeleteClassCommand(ZClass zClass, boolean deleteSubnets, ZFacade zf)
  {
    super(zClass, zf);
    if ( deleteSubnets ) subnetsCommands = new ArrayList<>();
  }

  public String toString() {
    return "ZFDeleteClassCommand("+getZClass()+")";
  }

  protected void performExecute()
  {
    if ( subnetsCommands != null ) {
      for (ZField field : getZClass().fields()) {
        ZClass subnetClass = field.getZClass();
        if ( subnetClass.getModule() == getZClass().getModule() ) {
          ZFDeleteClassCommand dcc = new ZFDeleteClassCommand(subnetClass, true, zFacade());
          dcc.execute();
          subnetsCommands.add(dcc);
        }
        
      }
    }
    // The superclasses are copied before deletion so undo can re-create each inheritance link; a
    // link that fails with ConstraintException is skipped.
    superclasses = new ArrayList<ZClass>(getZClass().superclasses());
    delta = new ArrayList<>();
    classManager().deleteClass(getZClass(), delta);
    zFacade().deleteValencyViolators(getZClass().getModule(), delta);
    Set<ComponentModule> modules = new LinkedHashSet<>();
    modules.add(getZClass().getModule());
    listeners().classesChanged(modules);
  }

 public boolean isUndoable() { return true;}

 protected void performUndo()
 {
   if(delta==null) {return;}
   restoreAllInheritants(getZClass());
   for(ZClass cl : superclasses) {
     try { classManager().makeInherit(getZClass(),cl);}
     catch(ConstraintException e) {}
   }
   classManager().performUndo(delta);
   delta = null;
   superclasses = null;
   Set<ComponentModule> modules = new LinkedHashSet<>();
   modules.add(getZClass().getModule());
   listeners().classesChanged(modules);
   // Nested deletions ran before this class was deleted, so they are undone after it and from the
   // newest back. For example, commands made for fields f1 then f2 are undone as f2, then f1.
   if ( subnetsCommands != null ) {
     ListIterator<ZFDeleteClassCommand> iter = subnetsCommands.listIterator(subnetsCommands.size());
     while ( iter.hasPrevious() ) {
       ZFDeleteClassCommand dcc = iter.previous();
       dcc.undo();
     }
   }
 }

 private void restoreAllInheritants(ZClass cl)
 {
   classManager().rememberClass(cl);
   for(ZClass subCl : cl.subclasses()) {restoreAllInheritants(subCl);}
 }
}
