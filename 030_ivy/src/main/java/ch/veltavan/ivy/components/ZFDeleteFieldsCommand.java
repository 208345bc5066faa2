/*
 * Deletes fields from one class together with what depends on them. First it clears, through
 * nested commands, the text keys and foot keys that point at the fields being deleted. The class
 * manager then deletes each field into a shared delta, nested commands delete the classes of
 * non-standard fields, and valency violators are removed. Undo runs in reverse: class deletions
 * first, then the delta, then the key commands.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.components.more.ZClassDelta;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.ZFFieldFootCommand;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Command to delete many (one or more) fields from a ZClass.
 * Deleting the field can recursively call new delete commands,
 * when the field was a subnet and gets deleted with it.
 */
public class ZFDeleteFieldsCommand extends ZFClassCommand
{
  private final ArrayList<ZField> fields = new ArrayList<>();
  private List<ZClassDelta> delta;
  private final boolean deleteSingletonSubnets;
  /**
   * Nested class-deletion commands, added at the front so that iterating the deque undoes the
   * newest first.
   */
  private final Deque<SpecsCommand> undoFirstCommands = new LinkedList<>();
  /**
   * Nested text and foot key commands, also kept newest first; they are undone only after the
   * field deletions are reverted, so their keys refer to fields that exist again.
   */
  private final Deque<SpecsCommand> undoCommands = new LinkedList<>();

  public ZFDeleteFieldsCommand(ZField field, boolean deleteSingletonSubnets, ZFacade zf)
  {
    super(field.getOwner(), zf);
    fields.add(field);
    this.deleteSingletonSubnets = deleteSingletonSubnets;
  }

  public ZFDeleteFieldsCommand(ZField field, ZFacade zf)
  {
    this(field, true, zf);
  }

  /**
   * @param zClass the owner of fields to delete
   * @param fieldIter fields to delete; fields without owner are skipped
   * @param deleteSingletonSubnets passed on to the commands deleting the classes
   * of the deleted subnet fields, to delete their subnets as well
   * @param zf the facade
   */
  public ZFDeleteFieldsCommand(ZClass zClass, Iterator<ZField> fieldIter, boolean deleteSingletonSubnets, ZFacade zf)
  {
    super(zClass, zf);
    this.deleteSingletonSubnets = deleteSingletonSubnets;
    while(fieldIter.hasNext()) {
      ZField f=fieldIter.next();
      // Fields without an owner are dropped here, so an iterator holding only such fields gives a
      // command with an empty list.
      if(f.getOwner()!=null) {fields.add(f);}
    }
  }

  public ZFDeleteFieldsCommand(ZClass zClass, Iterator<ZField> fieldIter, ZFacade zf)
  {
    this(zClass, fieldIter, true, zf);
  }

  public String toString() {
    return "ZFDeleteFieldsCommand("+fields+" in "+getZClass()+")";
  }

  protected void performExecute()
  {
    delta = new ArrayList<>();
    // Taken before any deletion, so the foot-key pass sees the successors of the unchanged class.
    List<ZClass> successors = getZClass().allSuccessors();

    try {
      if(deletesTextPort()) {this.executeTextCommands();}
      if(deletesFootKey()) {this.executeFootCommands(successors);}

      ArrayList<ZClass> subs = new ArrayList<>(fields.size());
      for (ZField zField : fields) {
        ZClass zClass = zField.getZClass();
        //before deleting first find out if there are non-standard fields
        if (!zClass.isStandard()) {
          //with their ZClasses
          subs.add(zClass);
        }
      }

      for (ZField zField : fields) {
        classManager().deleteField(zField, delta);
        listeners().fieldDeleted(getZClass(), zField);
      }

      // These classes are deleted only after the loop above has removed every listed field.
      for (ZClass zClass : subs) {
        ZFDeleteClassCommand cmd = new ZFDeleteClassCommand(
            zClass, deleteSingletonSubnets, zFacade());
        cmd.execute();
        // Passing deleteSingletonSubnets lets each nested class deletion also delete its
        // same-module subnet classes.
        undoFirstCommands.addFirst(cmd);
      }
      zFacade().deleteValencyViolators(getModule(), delta);
      listeners().fieldsDeleted(getZClass());
    }
    catch(ReadOnlyException ex) { // undo everything done so far
      performUndo();
      throw ex;
    }
  }

  private boolean deletesTextPort() {
      for (ZField f : fields) {
          if (f.isTextPort()) {
              return true;
          }
      }
      return false;
  }

  private boolean deletesFootKey()
  {
      for (ZField f : fields) {
          // The check is made on the class of each field, not on the field itself.
          if (f.getZClass().isLegalFootKey()) {
              return true;
          }
      }
      return false;
  }

  /**
   * Scans every own field of every class in the facade; each text key that is one of the deleted
   * fields is cleared by a ZFTextCommand with a null value.
   */
  private void executeTextCommands()
  {
    for(ZClass cl : zFacade().allClasses()) {
      for(ZField f : cl.ownFields()) {
        for(ZField key : f.textKeys()) {
          if(fields.contains(key)) {
            ZFTextCommand cmd = new ZFTextCommand(f, key, null, zFacade());
            cmd.execute();
            undoCommands.addFirst(cmd);
          }
        }
      }
    }
  }

  private void executeFootCommands( List<ZClass> successors)
  {
    for(ZClass cl : zFacade().allClasses()) {
      for(ZField f : cl.ownFields()) {
        // Only fields typed by one of the successors are examined; a field whose visual attribute
        // access throws WrongClassException is skipped.
        if(successors.contains(f.getZClass())) {
          try{
            VisualAttr va=f.getVisualAttr();
            Iterator<ZField> iter=va.footKeys();
            while(iter.hasNext()) {
              ZField key = iter.next();
              if(fields.contains(key)) {
                ZFFieldFootCommand cmd = new ZFFieldFootCommand(f, key,null,zFacade());
                cmd.execute();
                undoCommands.addFirst(cmd);
              }
            }
          }
          catch(WrongClassException e) {}
        }
      }
    }
  }

  public boolean isUndoable() { return true;}

  protected void performUndo()
  {
    // A null delta means execute never ran or undo already did, so a second undo does nothing.
    if(delta==null) {return;}
    // Nested class deletions are undone before the delta is replayed and the key commands after
    // it, the reverse of execute.
    undoSomeCommands(undoFirstCommands);
    classManager().performUndo(delta);
    delta = null;
    undoSomeCommands(undoCommands);
    listeners().fieldsAdded(getZClass());
  }

  private void undoSomeCommands(Deque<SpecsCommand> commands) {commands.forEach(SpecsCommand::undo);}
}
