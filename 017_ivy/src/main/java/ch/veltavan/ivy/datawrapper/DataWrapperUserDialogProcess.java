/*
 * Wraps a whole user dialog process. Both updates are passed to the configurator, which works on
 * the subnodes of this process node rather than on the process element itself.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperUserDialogProcess extends DataWrapperNode<ch.veltavan.ivy.process.model.Process> 
{     
  public DataWrapperUserDialogProcess(ch.veltavan.ivy.process.model.Process process, IIvyProject ivyProject)
  {
    super(process, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // The configurator walks the subnodes of this process's node.
    configurator.updateSubnodesOf(getZObject());
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields)
  {
    // The paste variant also passes the old-to-new field mapping so the subnodes can be updated
    // for their pasted copies.
    configurator.updateSubnodesOfPasted(getZObject(), oldToNewPastedFields);  
  }
}
