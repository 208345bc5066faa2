/*
 * Builds the ordered list of commands for resizing a field: the dimension change, then a label
 * repositioning, then repositioning commands for the field's sibling arcs. Nothing is executed
 * here, and the caller runs the list. When the new size equals the current one, the list comes
 * back empty.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.ArcSegregator;
import ch.veltavan.ivy.process.model.NodeType;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZFDimensionCommandUtil
{

  /**
   * Node types whose label may be placed bottom center
   */
  public static final List<NodeType> posibleBottomCenterLabelPositionNodes =
          Arrays.asList(new NodeType[] { NodeType.END, NodeType.START, NodeType.GATEWAY,
                  NodeType.INTERMEDIATE });

  public static List<SpecsCommand> createResizeCommands(ZField field, Dimension newDim,
                                                        boolean areSwimlanesVertical,
                                                        ZFacade zFacade)
  {
    List<SpecsCommand> commands = new ArrayList<SpecsCommand>();

    Dimension oldDim = field.getVisualAttr().getDimension();
    // Dimension equality compares width and height, so a resize to the same size produces no
    // commands at all.
    if (oldDim.equals(newDim))
    {
      return commands;
    }
    
    createDimensionCommand(field, newDim, zFacade, commands);
    repositionLabelPos(zFacade, field, areSwimlanesVertical, oldDim, newDim, commands);
    reposArcSiblings(zFacade, field, commands);
    reposArc(zFacade, field, commands);

    return commands;
  }

  private static boolean createDimensionCommand(ZField field, Dimension newDim, ZFacade zfacade,
                                                List<SpecsCommand> commands)
  {
    return commands.add(new ZFDimensionCommand(field, newDim, zfacade));
  }

  private static void repositionLabelPos(ZFacade zFacade, ZField field,
                                         boolean areSwimlanesVertical, Dimension oldDim,
                                         Dimension newDim, List<SpecsCommand> commands)
  {
    // valueOf throws IllegalArgumentException when the field's class name is not a NodeType
    // constant.
    NodeType nodeType = NodeType.valueOf(field.getZClass());
    // With horizontal swimlanes, the listed node types get a bottom-centre label. Every other case
    // gets an automatic south-east label. For example, a START node in vertical swimlanes takes
    // the south-east branch.
    if (!areSwimlanesVertical && posibleBottomCenterLabelPositionNodes.contains(nodeType))
    {
      commands.add(ZFLabelPositionCommand.createBottomCenterPositionCommand(field, zFacade));
    }
    else
    {
      // The new size is passed in explicitly because the dimension command added earlier has not
      // run yet, so the field still carries oldDim.
      commands.add(ZFLabelPositionCommand.createAutoSouthEastPositionCommand(field,
              new Size(newDim.width, newDim.height), zFacade));
    }
  }

  private static void reposArcSiblings(ZFacade zfacade, ZField field, List<SpecsCommand> commands)
  {
    List<ZField> arcSiblings = ArcSegregator.getArcSiblings(field);
    for (ZField arc : arcSiblings)
    {
      // Each sibling arc's position command is computed by DefaultArcComputer when the command is
      // created.
      ZFArcPositionCommand arcPC = new DefaultArcComputer(zfacade).repositionArc(arc);
      commands.add(arcPC);
    }
  }

  private static void reposArc(ZFacade zfacade, ZField field, List<SpecsCommand> commands)
  {
    // The siblings are fetched again, so every arc gets a second command using
    // DefaultArcComputerZ. These commands follow all the position commands added above.
    List<ZField> arcSiblings = ArcSegregator.getArcSiblings(field);
    for (ZField arc : arcSiblings)
    {
      commands.add(new ZFArcRepositionCommand(arc, new DefaultArcComputerZ(zfacade),
              zfacade));
    }
  }
}
