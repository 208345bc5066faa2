/*
 * Wraps a web service process. Both the normal and the after-paste updates go to the configurator,
 * which works on the subnodes of this process node.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperWebServiceProcess extends DataWrapperNode<WebserviceProcess>
{
  public DataWrapperWebServiceProcess(WebserviceProcess process, IIvyProject ivyProject)
  {
    super(process, ivyProject);
  }
  
  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields)
  {
    // Passes the old-to-new pasted field mapping so the subnodes can be updated for their copies.
    configurator.updateSubnodesOfPasted(getZObject(), oldToNewPastedFields);  
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // Updates the subnodes of this process node rather than the node itself.
    configurator.updateSubnodesOf(getZObject());    
  }
}
