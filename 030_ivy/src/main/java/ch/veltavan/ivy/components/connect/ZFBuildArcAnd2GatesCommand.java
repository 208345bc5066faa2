/*
 * Connects an anchor node to a target node by creating one gate field inside each node's class,
 * wiring each new gate inside its own subnet, and then building an arc between the two gates in
 * the enclosing class. The in-gate, out-gate and arc ids are taken from the INewGates setters when
 * performExecute runs, so they must be set before execute. Each executed sub-command goes to the
 * front of a deque, and undo replays them newest first. After execution, the accessors report the
 * new arc, both gates and the fields that own them.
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
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Command to perform all actions needed to connect two Nodes.
 */
public class ZFBuildArcAnd2GatesCommand extends ZFClassCommand implements INewGates
{
  private final ConnectionInfoWithTwoGates info;

  /**
   * Filled with addFirst, so iterating from the head undoes the arc before the gates it is
   * attached to.
   */
  private final Deque<ZFBuildFieldCommand> undoCommands = new LinkedList<>();
  private ZField newArcField;
  private ZField newGateFieldA;
  private ZField newGateFieldT;
  private String inGateId;
  private String outGateId;
  private String arcId;

  private final Position anchorGatePosition;
  private final Position targetGatePosition;

  ZFBuildArcAnd2GatesCommand(ConnectionInfoWithTwoGates inf, Position agp, Position tgp, ZFacade zFac)
  {
    super(inf.bigClass, zFac);
    info = inf;
    anchorGatePosition = agp;
    targetGatePosition = tgp;
  }

  @Override
  public void setInGateId(String id)
  {
    this.inGateId = id;
  }

  @Override
  public void setOutGateId(String id)
  {
    this.outGateId = id;
  }

  @Override
  public void setId(String id)
  {
    this.arcId = id;
  }

  @Override
  protected void performExecute()
  {
    // Create the In Gate
    ZFBuildFieldCommand bgcA = buildGateCommand(info.anchorField, info.anchorGateZClass, anchorGatePosition);
    // The gate id is applied before execute so the new field is created with it.
    bgcA.setId(this.inGateId);
    bgcA.execute();
    newGateFieldA = bgcA.getField();
    undoCommands.addFirst(bgcA);

    // Connect the new gate inside the subnet
    ZObject process = getModule().getRootZObject(zFacade());
    SubnetAutoConnector subnetAutoConnector = new SubnetAutoConnector(info.anchorField, process, zFacade());
    // The anchor gate gets true and the target gate false; the extern command passes true when its
    // gate is the arc's source.
    subnetAutoConnector.connectSubnet(newGateFieldA, true);

    // Create the Out Gate
    ZFBuildFieldCommand bgcT = buildGateCommand(info.targetField, info.targetGateZClass, targetGatePosition);
    bgcT.setId(this.outGateId);
    bgcT.execute();
    newGateFieldT = bgcT.getField();
    undoCommands.addFirst(bgcT);
    // Connect the new gate inside the subnet
    SubnetAutoConnector subnetAutoConnectorTarget = new SubnetAutoConnector(info.targetField, process, zFacade());
    subnetAutoConnectorTarget.connectSubnet(newGateFieldT, false);

    // Create the Arc
    ZFBuildArcCommand arcCommand = new ZFBuildArcCommand(getZClass(), info.arcType, info.anchorField, bgcA.getField(), info.targetField, bgcT.getField(), zFacade());
    arcCommand.setId(this.arcId);
    arcCommand.execute();
    undoCommands.addFirst(arcCommand);
    newArcField = arcCommand.getField();
  }

  /**
   * Creates the gate in the owner field's class; only a GateZClass gets a positioned gate command,
   * and any other class gets a plain field command without a position.
   */
  private ZFBuildFieldCommand buildGateCommand(ZField ownerField, ZClass gateClass, Position position)
  {
    ZFBuildFieldCommand command;
    if (gateClass instanceof GateZClass)
    {
      command = new ZFBuildGateFieldCommand(ownerField.getZClass(), gateClass, null, zFacade(), position);
    }
    else
    {
      command = new ZFBuildFieldCommand(ownerField.getZClass(), gateClass, null, zFacade());
    }
    return command;
  }

  @Override
  public String toDisplayString(String newStr, Locale locale)
  {
    String anchorNodeName = makeFieldName(info.anchorField);
    String targetNodeName = makeFieldName(info.targetField);
    // Example: anchor "A", a blank target name with class "Task", and newStr "g" give "A.g -->
    // Task.g".
    anchorNodeName = anchorNodeName + "." + newStr;
    targetNodeName = targetNodeName + "." + newStr;
    return anchorNodeName + " --> " + targetNodeName;
  }

  @Override
  public ZField getArcField()
  {
    return newArcField;
  }

  @Override
  public ZField[] getGateFields()
  {
    // The array holds the anchor gate first and the target gate second; both entries are null
    // until performExecute has run.
    return new ZField[] { newGateFieldA, newGateFieldT };
  }

  @Override
  public boolean[] getGateTypes()
  {
    // Follows the order of getGateFields: the anchor gate is false and the target gate is true,
    // the values the extern command names OUTPUT and INPUT.
    return new boolean[] { false, true };
  }

  @Override
  public ZField[] getGateParentFields()
  {
    return new ZField[] { info.anchorField, info.targetField };
  }

  @Override
  protected void performUndo()
  {
    // Deque iteration goes head to tail, so the arc is undone first, then the target gate, then
    // the anchor gate.
    undoCommands.forEach(SpecsCommand::undo);
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  /**
   * A name that is empty or only whitespace falls back to the field's class name.
   */
  private static String makeFieldName(ZField field)
  {
    String nodeName = field.getName();
    if (nodeName.trim().length() == 0)
    {
      nodeName = field.getZClass().getName();
    }
    return nodeName;
  }
}
