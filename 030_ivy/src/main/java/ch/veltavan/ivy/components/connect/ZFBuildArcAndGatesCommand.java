/*
 * Builds two gate fields, one in the outer field's class and one in the inner field's class, then
 * an arc in the outer class. The arc joins the outer gate's port with the inner field, using the
 * new inner gate as the port on that field. Gates are built outer then inner, then the arc, since
 * the arc needs both. Each command is pushed to the front of a deque, so undo removes the arc,
 * then the inner gate, then the outer gate. The arc id comes from setId, and gate ids from
 * INewGates are ignored.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFBuildGateFieldCommand;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

/** Builds two gates, one in the class of an outer field and one in the class of an inner field,
 * and an arc connecting them. */
public class ZFBuildArcAndGatesCommand extends ZFClassCommand implements INewGates {
  
  private final ZClass arcClass;
  private final ZField outerField;
  private final ZClass outerGateClass;
  private final Position outerPosition;
  private final ZField innerField;
  private final ZClass innerGateClass;
  private final Position innerPosition;
  /**
   * True makes the outer gate the arc's source and the inner field its target; false reverses
   * them. Both new gates report this same flag as their type.
   */
  private final boolean makeInputArc;
  private ZField newArcField;
  private ZField newGateFieldI;
  private ZField newGateFieldO;
  private String arcId;
  private final Deque<ZFBuildFieldCommand> undoCommands = new LinkedList<>();

  ZFBuildArcAndGatesCommand(
      ZField oField, ZClass oGateClass, Position oPos, 
      ZField iField, ZClass iGateClass, Position iPos, 
      ZClass arcClass,
      boolean makeInputArc,
      ZFacade zFacade) 
  {
    super(oField.getZClass(), zFacade);
    this.outerField = oField;
    this.outerGateClass = oGateClass;
    this.outerPosition = oPos;
    this.innerField = iField;
    this.innerGateClass = iGateClass;
    this.innerPosition = iPos;
    this.arcClass = arcClass;
    this.makeInputArc = makeInputArc;
  }

  @Override
  public void setInGateId(String id) {
    // Ignore as we will create new gates.
  }

  @Override
  public void setOutGateId(String id) {
    // Ignore as we will create new gates.
  }
  
  @Override
  protected void performExecute() {
    final ZFBuildGateFieldCommand obfc = 
        new ZFBuildGateFieldCommand(outerField.getZClass(), outerGateClass, null, zFacade(), outerPosition);
    obfc.execute();
    newGateFieldO = obfc.getField();
    undoCommands.addFirst(obfc);
    final ZFBuildGateFieldCommand ibfc =
        new ZFBuildGateFieldCommand(innerField.getZClass(), innerGateClass, null, zFacade(), innerPosition);
    ibfc.execute();
    newGateFieldI = ibfc.getField();
    undoCommands.addFirst(ibfc);
    // Only the outer gate's port is fetched; on the inner side the new gate field itself is passed
    // where the arc expects a port of innerField.
    final ZField outerGatePort = obfc.portField();
    final ZFBuildArcCommand arcCommand = makeInputArc
      ? new ZFBuildArcCommand(getZClass(), arcClass, obfc.getField(), outerGatePort, innerField, ibfc.getField(), zFacade())
      : new ZFBuildArcCommand(getZClass(), arcClass, innerField, ibfc.getField(), obfc.getField(), outerGatePort, zFacade());
    arcCommand.setId(this.arcId);
    arcCommand.execute();
    undoCommands.addFirst(arcCommand);
    newArcField = arcCommand.getField();
  }
  
  @Override
  public String toDisplayString(String newStr, Locale locale) {
    // e.g. 'new --> inner.new' or 'inner.new --> new'
    String nodeName = innerField.getName();
    // Example: an inner field named " " of class "Sub" with newStr "new" gives "new --> Sub.new"
    // for an input arc and "Sub.new --> new" otherwise. Here newStr names both the new outer gate
    // and the new inner gate.
    if (nodeName.trim().length() == 0) {
      nodeName = innerField.getZClass().getName();
    }
    nodeName += "." + newStr;
    return makeInputArc
      ? newStr +  " --> " + nodeName
      : nodeName + " --> " + newStr;
  }
  
  @Override
  public void setId(String id) {
    this.arcId = id;
  }

  @Override
  public ZField getArcField() {
    assert newArcField != null : "Execute command first";
    return newArcField;
  }
  
  @Override
  public ZField[] getGateFields() {
    assert newGateFieldI != null && newGateFieldO != null : "Execute command first";
    // Order is outer gate, then inner gate; getGateTypes and getGateParentFields use the same
    // positions.
    return new ZField[] {newGateFieldO, newGateFieldI};
  }

  @Override
  public boolean[] getGateTypes() {
    return new boolean[] {makeInputArc, makeInputArc};
  }
  
  @Override
  public ZField[] getGateParentFields() {
    // Slot 0 stays null for the outer gate; slot 1 holds innerField, whose class received the
    // inner gate.
    final ZField[] fields = new ZField[2];
    fields[1] = innerField;
    return fields;
  }

  @Override
  protected void performUndo() {
    undoCommands.forEach(SpecsCommand::undo);
  }
  
  @Override
  public boolean isUndoable() {
    return true;
  }
  
}
