/*
 * Lists every way an arc could join an anchor field to a target field inside a containing class.
 * For each arc type, it pairs matching ports of both fields. Where a field's module is writable,
 * it also offers variants that add a new gate on one side or on both sides. The ports lists are
 * rebuilt on each findCommandsInfo call and then read by the add helpers. findCommands keeps only
 * the valid candidates and turns each one into a command.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ArcCommandFinder {

  private final ZClass bigClass;
  private final ZField anchorField;
  private final ZField targetField;
  private final ZFacade zFacade;

  /**
   * When set, this is the only port tried on the anchor side, and variants that add an out-gate or
   * two gates are skipped.
   */
  private ZField anchorPort;
  private boolean checkValencyTail;
  /**
   * Stays true, so head valency is always checked. Only the tail check can be switched off,
   * through checkValencyTail.
   */
  private boolean checkValencyHead;

  private List<ZField> anchorPorts;
  private List<ZField> targetPorts;

  public ArcCommandFinder(ZClass bigClass, ZFacade zFacade, ZField anchorField, ZField targetField) {
    this.checkValencyTail = true;
    this.checkValencyHead = true;
    this.bigClass = bigClass;
    this.anchorField = anchorField;
    this.targetField = targetField;
    this.zFacade = zFacade;
  }

  public ArcCommandFinder anchorPort(ZField anchorPortField) {
    this.anchorPort = anchorPortField;
    return this;
  }

  /**
   * Passing false makes tail matching use only the port's canConnectTo, without the facade's
   * valency check.
   */
  public ArcCommandFinder checkValencyTail(boolean checkTailValency) {
    this.checkValencyTail = checkTailValency;
    return this;
  }

  /**
   * Keeps the order that findCommandsInfo produces.
   */
  public List<SpecsCommand> findCommands() {
    return findCommandsInfo().stream()
            .filter(AbstractConnectionInfo::isValidConnection)
            .map(info -> info.createCommand(zFacade))
            .collect(Collectors.toList());
  }

  /**
   * Must run before the add helpers, because it fills anchorPorts and targetPorts, which they
   * read.
   */
  public List<AbstractConnectionInfo> findCommandsInfo() {
    anchorPorts = ConnectionCommandsFactory.portAndGateFields(anchorField, anchorPort);
    targetPorts = ConnectionCommandsFactory.portAndGateFields(targetField, null);
    
    if (anchorPorts == null || targetPorts == null) {
      return Collections.emptyList();
    }

    List<AbstractConnectionInfo> commands = new ArrayList<>();
    // A fixed message-flow anchor port limits this loop to the message-flow arc. Otherwise it runs
    // over the four standard arc types in palette order.
    for (ZClassType arcType : getCompatibleArcTypes(anchorPort)) {
      ZClass arcZClass = arcType.getZClass();
      ZField tailPort = zFacade.findFieldWithAspect(Aspects.TAIL, arcZClass);
      ZField headPort = zFacade.findFieldWithAspect(Aspects.HEAD, arcZClass);

      // Candidates are added in this order: direct port-to-port arcs first, then in-gate, out-gate
      // and two-gate variants.
      addSimpleConnectCommands(arcZClass, tailPort, headPort, commands);
      // Message-flow arcs never get gate variants.
      if (arcType == ZClassType.MESSAGE_FLOW_ARC) {
        continue;
      }
      // A null gate class means the field's module is read-only, and the helpers below then add
      // nothing for that side.
      ZClass targetGateClass = getGateClass(targetField, arcZClass, Aspects.HEAD);
      ZClass anchorGateClass = getGateClass(anchorField, arcZClass, Aspects.TAIL);

      addConnectCommandsWithInGates(arcZClass, targetGateClass, tailPort, commands);
      // An out-gate would replace the chosen anchor port, so the variants that create one are
      // offered only when no port is fixed.
      if (anchorPort == null) {
        addConnectCommandsWithOutGates(arcZClass, anchorGateClass, headPort, commands);
        addConnectCommandsWithTwoGates(arcZClass, anchorGateClass, targetGateClass, commands);
      }
    }
    return commands;
  }

  private static List<ZClassType> getCompatibleArcTypes(ZField anchorPort) {
    if (anchorPort != null && Aspects.MESSAGE_FLOW_OUT.equals(anchorPort.getName())) {
      return Arrays.asList(ZClassType.MESSAGE_FLOW_ARC);
    }
    else {
      return ConnectionCommandsFactory.STANDARD_ARC_PALETTE;
    }
  }

  /**
   * Looks up the gate class that connects to the given aspect of the arc, but only for writable
   * modules.
   */
  private static ZClass getGateClass(ZField targetField, ZClass arc, String aspect) {
    if (mayCreateNewField(targetField)) {
      return ClassFinderAssistant.getInstance().getConnectingGateClassExtern(arc, aspect);
    }
    else {
      return null;
    }
  }

  /**
   * Adds one ConnectionInfo for each pair of an anchor port fitting the arc's tail with a target
   * port fitting its head. For example, 2 fitting anchor ports and 3 fitting target ports give 6
   * candidates.
   */
  private void addSimpleConnectCommands(ZClass arcType, ZField tailPort, ZField headPort,
          List<AbstractConnectionInfo> commands) {
    for (ZField anchPort : anchorPorts) {
      if (fitsField(anchorField, anchPort, tailPort, checkValencyTail)) {
        for (ZField targPort : targetPorts) {
          if (fitsField(targetField, targPort, headPort, checkValencyHead)) {
            commands.add(new ConnectionInfo(bigClass, arcType, anchorField, anchPort, targetField, targPort));
          }
        }
      }
    }
  }

  /**
   * The new gate takes the place of the target port, so only the anchor ports are matched against
   * the arc's tail.
   */
  private void addConnectCommandsWithInGates(ZClass arcType, ZClass targGateClass,
          ZField tailPort, List<AbstractConnectionInfo> commands) {
    if (targGateClass == null) {
      return;
    }
    for (ZField anchorPrt : anchorPorts) {
      if (fitsField(anchorField, anchorPrt, tailPort, checkValencyTail)) {
        commands.add(new ConnectionInfoWithInGate(bigClass, arcType,
                anchorField, anchorPrt, targetField, targGateClass));
      }
    }
  }

  /**
   * The new gate takes the place of the anchor port, so only the target ports are matched against
   * the arc's head.
   */
  private void addConnectCommandsWithOutGates(ZClass arcType, ZClass anchGateClass, ZField headPort,
          List<AbstractConnectionInfo> commands) {
    if (anchGateClass == null) {
      return;
    }
    for (ZField targetPort : targetPorts) {
      if (fitsField(targetField, targetPort, headPort, checkValencyHead)) {
        commands.add(new ConnectionInfoWithOutGate(bigClass, arcType,
                anchorField, anchGateClass, targetField, targetPort));
      }
    }
  }

  /**
   * Adds at most one candidate, and only when both sides are writable.
   */
  private void addConnectCommandsWithTwoGates(ZClass arcType, ZClass anchGateClass,
          ZClass targGateClass, List<AbstractConnectionInfo> commands) {
    if (anchGateClass == null || targGateClass == null) {
      return;
    }
    commands.add(new ConnectionInfoWithTwoGates(bigClass, arcType,
            anchorField, anchGateClass, targetField, targGateClass));
  }

  /**
   * With valency checking, the facade decides in the context of the containing class. Without it,
   * only the port's own canConnectTo check is used.
   */
  private boolean fitsField(ZField field, ZField subF, ZField newField, boolean checkValency) {
    if (checkValency) {
      return zFacade.fitsField(bigClass, field, subF, newField);
    }
    else {
      return subF.canConnectTo(newField);
    }
  }

  private static boolean mayCreateNewField(ZField field) {
    return !field.getZClass().getModule().isReadOnly();
  }
  
}
