/*
 * Connects a node's port to a subnet by creating one gate inside the subnet's class and an arc
 * between that port and the gate. The arc's direction comes from makeInputArc. The order is fixed:
 * the gate is built first, then the arc, which needs the gate field, and then the gate is
 * auto-wired inside the subnet. Both gate-id setters write the same single id, so the last call
 * wins. Built sub-commands are pushed to the front of a deque so undo runs newest first.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFBuildGateFieldCommand;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Command to perform all actions needed to connect two Nodes.
 */
class ZFBuildArcAndGateExternCommand extends ZFClassCommand implements INewGates
{
  /**
   * These constants name the values used for makeInputArc and reported by getGateTypes.
   */
  static final boolean INPUT = true;
  static final boolean OUTPUT = false;

  private final ZField field;
  private final ZField portField;
  private final ZField subnetField;
  private final ZClass arcClass;
  private final ZClass gateClass;
  /**
   * When true, the arc runs from field/portField into the subnet gate; when false, it runs from
   * the subnet gate out to field/portField.
   */
  private final boolean makeInputArc;
  private final Position gatePosition;

  private final Deque<SpecsCommand> undoCommands = new LinkedList<>();
  private ZField newArcField;
  private ZField newGateField;
  private String gateId;
  private String arcId;

  ZFBuildArcAndGateExternCommand(ZClass bigClass,
                         ZField field, ZField portField, ZField subField,
                         ZClass arcClass, ZClass gateClass,
                         boolean makeInputArc,
                         Position position,
                         ZFacade zFacade)
  {
    super(bigClass, zFacade);
    this.field = field;
    this.portField = portField;
    this.subnetField = subField;
    this.arcClass = arcClass;
    this.gateClass = gateClass;
    this.makeInputArc = makeInputArc;
    this.gatePosition = position;
  }

  @Override
  public void setInGateId(String id)
  {
    // Shares gateId with setOutGateId, because this command creates only one gate.
    gateId = id;
  }

  @Override
  public void setOutGateId(String id)
  {
    gateId = id;
  }

  @Override
  public void setId(String id)
  {
    arcId = id;
  }

  @Override
  protected void performExecute() throws ConstraintException
  {
    // Must run before getBuildArcCommand, which reads newGateField while constructing the arc
    // command.
    ZFBuildFieldCommand bfc = getBuildFieldCommand();
    bfc.execute();
    newGateField = bfc.getField();
    undoCommands.addFirst(bfc);

    ZFBuildArcCommand arcCommand = getBuildArcCommand();
    arcCommand.execute();
    undoCommands.addFirst(arcCommand);
    newArcField = arcCommand.getField();

    // Connect the new gate inside the subnet
    ZObject process = getModule().getRootZObject(zFacade());
    SubnetAutoConnector subnetAutoConnector = new SubnetAutoConnector(subnetField, process, zFacade());
    // The flag is inverted, so an output arc, whose gate is the source, passes true.
    subnetAutoConnector.connectSubnet(newGateField, !this.makeInputArc);
  }

  private ZFBuildFieldCommand getBuildFieldCommand()
  {
    ZFBuildFieldCommand command;
    // gateId and gatePosition are applied only on this branch; the plain field command receives
    // neither.
    if (gateClass instanceof GateZClass)
    {
      ZFBuildGateFieldCommand newGate = new ZFBuildGateFieldCommand(subnetField.getZClass(), gateClass, null, zFacade(), gatePosition);
      newGate.setId(gateId);
      command = newGate;
    }
    else
    {
      command = new ZFBuildFieldCommand(subnetField.getZClass(), gateClass, null, zFacade());
    }
    return command;
  }

  private ZFBuildArcCommand getBuildArcCommand()
  {
    // For input, the source is (field, portField) and the target is (subnetField, newGateField);
    // for output, the two pairs are swapped.
    ZFBuildArcCommand cmd = makeInputArc
            ? new ZFBuildArcCommand(getZClass(), arcClass, field, portField, subnetField, newGateField, zFacade())
            : new ZFBuildArcCommand(getZClass(), arcClass, subnetField, newGateField, field, portField, zFacade());
    cmd.setId(arcId);
    return cmd;
  }

  @Override
  public String toDisplayString(String newStr, Locale locale)
  {
    String nodeName = field.getName();
    if (nodeName.trim().length() == 0)
    {
      nodeName = field.getZClass().getName();
    }
    // A port with an XML access object is shown by its visible name; any other port is shown by
    // its internal name.
    if (portField.getXMLAccessObject() != null)
    {
      // Visible name
      nodeName = nodeName + "." + portField.getVisibleName();
    }
    else
    {
      // Internal name
      nodeName = nodeName + "." + portField.getName();
    }
    String nodeName2 = subnetField.getName();
    if (nodeName2.trim().length() == 0)
    {
      nodeName2 = subnetField.getZClass().getName();
    }
    // Example: a blank field name of class "Task", port "out", subnet "S" and newStr "in1" give
    // "Task.out --> S.in1" for input and "S.in1 --> Task.out" for output.
    if (makeInputArc)
    {
      return nodeName + " --> " + nodeName2 + "." + newStr;
    }
    return nodeName2 + "." + newStr + " --> " + nodeName;
  }

  @Override
  public ZField getArcField()
  {
    return newArcField;
  }

  @Override
  public ZField[] getGateFields()
  {
    return new ZField[] { newGateField };
  }

  @Override
  public boolean[] getGateTypes()
  {
    // There is a single gate, whose type is the arc direction.
    return new boolean[] { makeInputArc };
  }

  @Override
  public ZField[] getGateParentFields()
  {
    return new ZField[] { subnetField };
  }

  public ZField getPortField()
  {
    return portField;
  }

  public boolean getMakeInput()
  {
    return makeInputArc;
  }

  @Override
  protected void performUndo()
  {
    // Iterates head to tail, so the arc is undone before the gate it was connected to.
    undoCommands.forEach(SpecsCommand::undo);
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
