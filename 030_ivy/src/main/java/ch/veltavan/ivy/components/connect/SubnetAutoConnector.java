/*
 * Joins a gate newly added to a subnet field's class to one existing gate of that class, using a
 * push workflow arc. It collects the gate fields of the subnet class and drops the new gate
 * itself, gates of the same class id, and gates already wired. The first remaining gate is used.
 * Whether a gate is wired is found by walking the process object tree for the matching gate object
 * and checking its adjacent arcs.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SubnetAutoConnector {

  private final ZField subnetField;
  private final ZObject process;
  private final ZFacade zFacade;

  SubnetAutoConnector(ZField subnet, ZObject process, ZFacade zFacade) {
    this.subnetField = subnet;
    this.process = process;
    this.zFacade = zFacade;
  }

  /**
   * Does nothing when no gate remains. An output gate becomes the head of the arc and the other
   * gate its tail; an input gate is the tail.
   */
  void connectSubnet(ZField newGateField, boolean isOutputGate) {
    List<ZField> autoConnectCandidates = getAutoConnectableGates(newGateField);
    if (autoConnectCandidates.isEmpty()) {
      return;
    }

    // With several candidates, the first in declaration order of the subnet class is chosen.
    ZField oppositeGateField = autoConnectCandidates.get(0);
    if (isOutputGate) {
      connectSubnetGates(oppositeGateField, newGateField);
    }
    else {
      connectSubnetGates(newGateField, oppositeGateField);
    }
  }

  /**
   * The arc is built in the subnet's own class and executed at once. Each end uses the main-aspect
   * field of its gate class as its port.
   */
  private ZFBuildArcCommand connectSubnetGates(ZField from, ZField to) {
    ZFBuildArcCommand connectArcCommand = new ZFBuildArcCommand(subnetField.getZClass(),
            ZClassType.PUSH_WF_ARC.getZClass(), from, getInnerArcPort(from),
            to, getInnerArcPort(to), zFacade);
    connectArcCommand.execute();
    return connectArcCommand;
  }

  private ZField getInnerArcPort(ZField gate) {
    return zFacade.findFieldWithAspect(Aspects.MAIN, gate.getZClass());
  }

  private List<ZField> getAutoConnectableGates(ZField newGateField) { 
    List<ZField> compositeGates = getGateFields(subnetField);
    filterIncompatibleGates(compositeGates, newGateField);
    return compositeGates;
  }

  /**
   * Removes candidates in place by using the iterator, which avoids modifying the list while
   * looping over it. The order of the three checks only decides which rule drops a gate.
   */
  private void filterIncompatibleGates(List<ZField> compositeGates, ZField newGateField) {
    Iterator<ZField> it = compositeGates.iterator();
    while (it.hasNext()) {
      ZField gate = it.next();
      if (gate.equals(newGateField)) {
        it.remove();
        continue;
      }
      // A gate of the same class id as the new gate has the same kind, so pairing it would join
      // like with like.
      if (newGateField.getZClass().getClassId().equals(gate.getZClass().getClassId())) {
        it.remove();
        continue;
      }
      // Gates that already have an arc are kept out so they are not wired twice.
      if (gateHasConnectedSubnetArcs(gate)) {
        it.remove();
      }
    }
  }

  /**
   * A gate with no matching object in the process tree counts as unconnected.
   */
  private boolean gateHasConnectedSubnetArcs(ZField gateField) {
    ZObject oppositeGate = new GateZObjectFinder(gateField).findGate(process);
    if(oppositeGate == null) {
      return false;  
    }
    List<ZObject> gateConnectionsInComposite = zFacade.getQueryAssistant().adjacentArcs(oppositeGate, Aspects.MAIN);
    return !gateConnectionsInComposite.isEmpty();
  }

  /**
   * Unlike the port helper in ConnectionCommandsFactory, this collects gate fields only, not
   * ports.
   */
  private static List<ZField> getGateFields(ZField subnet) {
    List<ZField> gates = new ArrayList<>();
    for (ZField field : subnet.getZClass().fields()) {
      if (field.getZClass() instanceof GateZClass) {
        gates.add(field);
      }
    }
    return gates;
  }

  /**
   * Searches the process object tree for the gate object whose field equals the given gate field.
   * It descends only into subnet objects.
   */
  private static class GateZObjectFinder extends ZObjectVisitor {

    private final ZField gateFieldToFind;
    private ZObject matchedGate;

    GateZObjectFinder(ZField gate) {
      gateFieldToFind = gate;
    }

    /**
     * Returns null when nothing matched. One finder is meant for one search, since matchedGate is
     * never reset.
     */
    public ZObject findGate(ZObject process) {
      visitSubnodesOf(process);
      return matchedGate;
    }

    @Override
    protected Object visitBigZObject(ZObject object) {
      // Once a match is found, further big objects are skipped so the search ends early.
      if (matchedGate != null) {
        return null;
      }

      if (ClassFinderAssistant.getInstance().isSubnetZClass(object.getZClass())) {
        visitSubnodesOf(object);
      }
      return null;
    }

    @Override
    protected Object visitGateZObject(ZObject gate) {
      // If several objects match, later ones overwrite the earlier match within the subnet
      // currently being visited.
      if (gate.getField().equals(gateFieldToFind)) {
        matchedGate = gate;
      }
      return null;
    }
  }

}
