package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;

/** interface to access some iprocess details without a cast to implementation */
public interface IZProcessInternas extends IProcess
{
  /**
   * The component/jar
   * @return module
   */
  public ComponentModule getComponentModule();

  /**
   * Process root in memory
   * @return process element root
   */
  public ZObject getModRootZObject();

  /**
   * Facade of this process. ProcessEnvironmentZ and RdmProcessEnvironment read it only after an
   * instanceof check on IProcess.
   */
  public ZFacade getZFacade();

}
