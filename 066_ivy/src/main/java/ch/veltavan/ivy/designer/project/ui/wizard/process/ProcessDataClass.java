/*
 * Derives the default data class name for a new process by appending ".Data" to a namespace. The
 * namespace comes from the new-project wizard state or, for an existing project, from that
 * project's data class manager.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.log.Logger;

class ProcessDataClass
{
  /**
   * Logs under the NewIvyProcessWizardProcessDataPage category, not under this class.
   */
  private static final Logger LOGGER = Logger.getLogger(NewIvyProcessWizardProcessDataPage.class);

  private final NewProcessState data;

  ProcessDataClass(NewProcessState data)
  {
    this.data = data;
  }

  String getDefault()
  {
    String namespace = getDefaultNamespace();
    if (namespace == null)
    {
      // A null namespace yields an empty name rather than "null.Data". For example, namespace
      // com.acme gives com.acme.Data.
      return "";
    }
    return namespace + ".Data";
  }

  String getDefaultNamespace()
  {
    try
    {
      if (data.isNewProject())
      {
        return data.projectState.defaultNamespace;
      }
      else
      {
        return IProjectDataClassManager.of(data.project.project()).getDefaultNamespace();
      }
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not access default data class namespace", ex);
      // The error is logged and null is returned, which getDefault turns into an empty name.
      return null;
    }
  }

}
