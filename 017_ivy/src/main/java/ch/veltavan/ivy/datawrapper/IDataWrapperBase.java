/*
 * Declares the shared accessors of a data wrapper: its model object and facade, the IvyScript
 * class repository, the project and the process.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public interface IDataWrapperBase
{
  ZObject getZObject();
  
  ZFacade getZFacade();
  
  IIvyScriptClassRepository getIvyScriptClassRepository();

  IIvyProject getIvyProject();

  IProcess getProcess();
}
