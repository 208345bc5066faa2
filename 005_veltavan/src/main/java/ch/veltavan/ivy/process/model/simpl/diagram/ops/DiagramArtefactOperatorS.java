/*
 * Applies a color name to the model element behind a diagram artefact. colorize finds the element
 * by the artefact's pid with a deep search of the process. It then writes the name into the schema
 * color field of a node, a connector or a lane.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.color.DiagramArtefactOperator;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.artifact.LaneS;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;

/**
 * This operator provides services that work on
 * a {@link DiagramArtefact}.
 */
public class DiagramArtefactOperatorS implements DiagramArtefactOperator
{
  private final DiagramArtefact artefact;
  private final BaseProcess process;

  public DiagramArtefactOperatorS(DiagramArtefact artefact, BaseProcess process)
  {
    this.artefact = artefact;
    this.process = process;
  }

  @Override
  public void colorize(String name)
  {
    BaseElement element = process.search().pid(artefact.getPid()).findOneDeep();
    // The pattern switch has no null case, so a search that finds nothing throws
    // NullPointerException here.
    switch (element)
    {
      case NodeS node -> node.getSchema().visual.color = name;
      case ConnectorS cap -> cap.getSchema().color = name;
      case LaneS lane -> lane.getSchema().color = name;
      // Any other element type is ignored, so colorize has no effect on it.
      default -> {}
    }
  }

}
