package ch.veltavan.ivy.process.io.acl.diagram;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessS;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

public class LayoutAdapter
{
  /**
   * Processes and embedded elements with a schema return their stored layout. Any other process
   * gets a fresh default layout, never null.
   */
  public static LayoutSchema toSchema(BaseProcess process)
  {
    if (process instanceof ProcessS s)
    {
      return s.schema().getLayout();
    }
    
    if (process instanceof EmbeddedProcessS se
        && se.getEmbeddedProcessElement() instanceof EmbeddedProcessElementS eps)
    {
      return eps.getSchema().getLayout();
    }
    
    return new LayoutSchema();
  }

}
