/*
 * Turns one resize request into the list of commands it needs: the size change itself, a label
 * placement suited to the node type, and repositioning for the arcs attached to the field. The
 * commands are only built and returned, in that order. Running them is left to the caller.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.ArcSegregator;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.zimpl.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZFSizeCommandUtil {

  /**
   * Nodes of these types get their label centred below them. All other nodes get it placed
   * south-east, relative to the new size.
   */
  public static final List<NodeType> posibleBottomCenterLabelPositionNodes =
          Arrays.asList(NodeType.END, NodeType.START, NodeType.GATEWAY, NodeType.INTERMEDIATE);

  public static List<SpecsCommand> createResizeCommands(ZField field, Size newSize, ZFacade zFacade) {
    List<SpecsCommand> commands = new ArrayList<>();
    Size oldSize = field.getVisualAttr().getSize();
    // An unchanged size yields an empty list, so no label or arc commands are built.
    if(oldSize.equals(newSize))
      return commands;
    
    createSizeCommand(field, newSize, zFacade, commands);
    repositionLabelPos(zFacade, field, newSize, commands);
    reposArcSiblings(zFacade, field, commands);
    reposArc(zFacade, field, commands);
    return commands;
  }
  
  private static boolean createSizeCommand(ZField field, Size newSize, ZFacade zfacade, List<SpecsCommand> commands)
  {
     return commands.add(new ZFSizeCommand(field, newSize, zfacade));
  }

  private static void repositionLabelPos(ZFacade zFacade, ZField field, Size newSize, List<SpecsCommand> commands) {
    NodeType nodeType = NodeType.valueOf(field.getZClass());
    if (posibleBottomCenterLabelPositionNodes.contains(nodeType)) {
      commands.add(ZFLabelPositionCommand.createBottomCenterPositionCommand(field, zFacade));
    }
    else {
      // The new size is passed in because the size command in the list has not run yet, so the
      // field still reports its old size.
      commands.add(ZFLabelPositionCommand.createAutoSouthEastPositionCommand(field, newSize, zFacade));
    }
  }
  
  private static void reposArcSiblings(ZFacade zfacade, ZField field, List<SpecsCommand> commands)
  {
    for(ZField arc : ArcSegregator.getArcSiblings(field))
    {
      ZFArcPositionCommand arcPC = new DefaultArcComputerZ(zfacade).repositionArc(arc);
      commands.add(arcPC);
    }
  }
  
  private static void reposArc(ZFacade zfacade, ZField field, List<SpecsCommand> commands)
  {
    for(ZField fld : ArcSegregator.getArcSiblings(field))
    {
        commands.add(new ZFArcRepositionCommand(fld, new DefaultArcComputerZ(zfacade), zfacade));
    }
  }
  

}
