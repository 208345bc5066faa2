/*
 * Reorders the outgoing flows of an alternative gateway by replacing each arc, in the requested
 * order, with a new arc. Each new arc runs from the gateway's out port to the same target, and the
 * old arc is then deleted. Construction checks that the requested list matches the current
 * outgoing flows and takes a snapshot of the parent process's connections. Every sub-command that
 * runs is recorded in executed, so undo reverts them newest first.
 */
package ch.veltavan.ivy.process.acl.service.operation;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFModuleCommand;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.process.acl.element.gateway.AlternativeZ;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ReOrderOperationZ extends ZFModuleCommand
{
  private final ZObject parentProcess;
  /**
   * Read once in the constructor, before any arc is replaced, so head lookups always see the
   * original connections.
   */
  private final List<ZConnection> legacyConnections;
  /**
   * Out port of the alternative, passed as the start path of every new arc.
   */
  private final ZPath tailConnectPath;
  private final List<ZObject> newArcOrder;
  /**
   * Sub-commands in execution order; performUndo pops them from the end.
   */
  private final LinkedList<ZFacadeCommand> executed = new LinkedList<>();

  public static ReOrderOperationZ create(Alternative alternative, List<SequenceFlow> orderedFlows)
  {
    // Validation runs before the cast and the constructor, so a mismatched list fails before any
    // arc is built.
    validate(alternative, orderedFlows);
    return new ReOrderOperationZ((AlternativeZ)alternative, orderedFlows);
  }
  
  private ReOrderOperationZ(AlternativeZ alternative, List<SequenceFlow> orderedFlows)
  {
    super(alternative.getRootProcess().internal().getMod(), alternative.getRootProcess().internal().getZFacade());
    parentProcess = alternative.getParent().getLegacyAPI().getZObject();
    legacyConnections = parentProcess.getZClass().connections();
    tailConnectPath = toPath(alternative.getLegacyAPI().getZObject(), Aspects.OUT);
    newArcOrder = toOrderedArcs(orderedFlows);
  }

  private static void validate(Alternative alternative, List<SequenceFlow> orderedFlows)
  {
    API.checkNotNull(alternative, "alternative");
    API.checkNotNull(orderedFlows, "orderedFlows");
    // Treats both lists as multisets: each existing outgoing flow must remove one match from a
    // copy of orderedFlows, and nothing may remain. Example: outgoing [a, b] with ordered [b, a,
    // a] leaves [a] and fails; ordered [b] fails on a.
    List<SequenceFlow> newFlows = new ArrayList<>(orderedFlows);
    for (SequenceFlow existing : alternative.getOutgoing())
    {
      boolean removed = newFlows.remove(existing);
      if (!removed)
      {
        throw new IllegalArgumentException("Failed to re-order conditions of alternative '"+alternative+"' "
                + "as conditional flow '"+existing+"' was not in the original outgoing sequence flows.");
      }
    }
    if (!newFlows.isEmpty())
    {
      throw new IllegalArgumentException("Failed to re-order conditions of alternative '"+alternative+"' "
              + "as conditional flow(s) '"+StringUtils.join(newFlows, ",")+"' "
                      + "is not connected with alternative.");
    }
  }

  private static ZPath toPath(ZObject zo, String aspect)
  {
    return new ZPath(zo.getField(), zo.getZClass().fieldWithAspect(aspect));
  }

  private static LinkedList<ZObject> toOrderedArcs(List<SequenceFlow> orderedFlows)
  {
    return orderedFlows.stream()
            .map(flow -> flow.getLegacyAPI().getZObject())
            .collect(Collectors.toCollection(LinkedList::new));
  }
  
  @Override
  protected void performExecute()
  {
    // Arcs are rebuilt in list order, so the new arcs are created in the sequence the caller gave.
    newArcOrder.forEach(this::createReplacementArc);
  }

  @Override
  protected void performUndo()
  {
    // Reverse order undoes each delete before the build that came before it, mirroring execution.
    while(!executed.isEmpty())
    {
      executed.removeLast().undo();
    }
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  private void createReplacementArc(ZObject arc)
  {
    // Target of the connection that starts at the old arc's head; if there is none, the arc is
    // neither rebuilt nor deleted.
    ZPath pathB = getHeadConnectPath(arc);
    if (pathB == null)
    {
      return;
    }
    // The new arc reuses the old arc's waypoints, so its routing is kept.
    Waypoints oldArcWaypoints = ((ArcVisualAttr)arc.getField().getVisualAttr()).getWaypoints();
    ZFBuildArcCommand newArcCmd = new ZFBuildArcCommand(parentProcess.getZClass(), arc.getField(), arc.getZClass(), tailConnectPath, pathB, oldArcWaypoints, zFacade());
    execute(newArcCmd);
    
    // The built field is looked up under the parent process to get the object that receives the
    // description.
    ZObject newZo = parentProcess.findSubnode(newArcCmd.getField());
    copyDescription(arc, newZo);
    
    // Deletion comes last, after the description has been read from the old arc.
    deleteOldArc(arc);
  }

  private static void copyDescription(ZObject oldZo, ZObject newZo)
  {
    String oldDesc = ProcessElementFactory.create(oldZo).getDescription();
    ProcessElementFactory.create(newZo).setDescription(oldDesc);
  }
  
  private ZPath getHeadConnectPath(ZObject oldArc)
  {
    ZPath arcHeadPath = toPath(oldArc, Aspects.HEAD);
    // Returns the target of the first connection whose start equals the head path, or null.
    return legacyConnections.stream()
            .filter(conn -> conn.pathA().equals(arcHeadPath))
            .findFirst()
            .map(conn -> conn.pathB())
            .orElse(null);
  }

  private void deleteOldArc(ZObject oldArc)
  {
    execute(new ZFDeleteFieldsCommand(oldArc.getField(), zFacade()));
  }
  
  private void execute(ZFacadeCommand cmd)
  {
    // The command is recorded only after execute returns, so a command that throws is not undone.
    cmd.execute();
    executed.add(cmd);
  }
}
