/*
 * Builds a new gate field inside the class of an outer field, then an arc in the same class
 * joining the new gate's port with a given port of an inner field, in either direction. The gate
 * is built first because the arc needs the gate and its port. Each sub-command is pushed to the
 * front of a deque, so undo runs the arc's undo before the gate's. An arc id set beforehand is
 * handed to the arc command, while gate ids from the INewGates interface are ignored.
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

/** Builds a new gate field and an arc connecting it with a port of a field. */
public class ZFBuildArcAndGateCommand extends ZFClassCommand implements INewGates {

  /**
   * Passed as makeInputArc: true makes the new gate the arc's source, false makes it the arc's
   * target.
   */
  public static final boolean INPUT  = true; // arc from the new gate into the field
  public static final boolean OUTPUT = false; // arc from the field to the new gate

  private final ZField bigField;
  private final ZField field;
  private final ZField portField;
  private final ZClass arcClass;
  private final ZClass gateClass;
  private final boolean makeInputArc;
  private final Position position;
  private ZField newArcField;
  private ZField newGateField;
  private String arcId;
  private final Deque<ZFBuildFieldCommand> undoCommands = new LinkedList<>();

  ZFBuildArcAndGateCommand(ZField bigField, ZField field, ZField portField, ZClass arcClass, ZClass gateClass, boolean makeInputArc, Position position, ZFacade zFacade) {
    super(bigField.getZClass(), zFacade);
    this.bigField = bigField;
    this.field = field;
    this.portField = portField;
    this.arcClass = arcClass;
    this.gateClass = gateClass;
    this.makeInputArc = makeInputArc;
    this.position = position;
  }

  @Override
  public void setInGateId(String id) {
    // Ignore as we will create a new gate.
  }

  @Override
  public void setOutGateId(String id) {
    // Ignore as we will create a new gate.
  }

  @Override
  protected void performExecute() {
    final ZFBuildGateFieldCommand bfc = new ZFBuildGateFieldCommand(bigField.getZClass(), gateClass, null, zFacade(), position);
    bfc.execute();
    newGateField = bfc.getField();
    undoCommands.addFirst(bfc);
    final ZField gatePort = bfc.portField();
    final ZFBuildArcCommand arcCommand = makeInputArc
      ? new ZFBuildArcCommand(getZClass(), arcClass, bfc.getField(), gatePort, field, portField, zFacade())
      : new ZFBuildArcCommand(getZClass(), arcClass, field, portField, bfc.getField(), gatePort, zFacade());
    // setId has to be called before execute for the id to reach the arc; otherwise null is passed
    // on.
    arcCommand.setId(this.arcId);
    arcCommand.execute();
    undoCommands.addFirst(arcCommand);
    newArcField = arcCommand.getField();
  }

  @Override
  public String toDisplayString(String newStr, Locale locale) {
    // e.g. 'new --> node.port' or 'node.port --> new'
    String nodeName = field.getName();
    // Example: a field with a blank name, of class "Task", with port "in" and newStr "new", gives
    // "new --> Task.in" for an input arc and "Task.in --> new" otherwise.
    if (nodeName.trim().length() == 0) {
      nodeName = field.getZClass().getName();
    }
    nodeName += "." + portField.getName();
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
    // Valid only after execute; with assertions disabled, an earlier call returns null.
    assert newArcField != null : "Execute command first";
    return newArcField;
  }

  @Override
  public ZField[] getGateFields() {
    assert newGateField != null : "Execute command first";
    return new ZField[] {newGateField};
  }

  @Override
  public boolean[] getGateTypes() {
    return new boolean[] {makeInputArc};
  }

  @Override
  public ZField[] getGateParentFields() {
    // One slot matching the single new gate, left null.
    return new ZField[1];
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
