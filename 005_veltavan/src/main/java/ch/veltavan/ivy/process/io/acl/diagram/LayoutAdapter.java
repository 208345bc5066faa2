/*
 * Moves layout data between process models and diagrams: it pulls the layout schema out of a
 * process, or turns a layout schema into a JSON tree and hands it to the layout reader for a
 * diagram.
 */
package ch.veltavan.ivy.process.io.acl.diagram;

import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessS;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class LayoutAdapter
{
  private static final LightMapper MAPPER = new LightMapper();

  public static LayoutSchema toSchema(BaseProcess process)
  {
    if (process instanceof ProcessS s)
    {
      return s.schema().getLayout();
    }
    
    // For an embedded process, the layout is read from the schema of its embedded element.
    if (process instanceof EmbeddedProcessS se
        && se.getEmbeddedProcessElement() instanceof EmbeddedProcessElementS eps)
    {
      return eps.getSchema().getLayout();
    }
    
    // Any other process type, or an embedded process whose element is not EmbeddedProcessElementS,
    // gets an empty new layout rather than null.
    return new LayoutSchema();
  }

  /**
   * Applies a parsed layout to the diagram, through the same reader as the json layout.
   */
  public static void buildLayout(Diagram diagram, LayoutSchema layout)
  {
    LayoutIO.read(diagram, (ObjectNode) MAPPER.valueToTree(layout));
  }

}
