/*
 * Reads context data for a process element held as a ZObject. Each getter except getMod first
 * finds the process RDM that owns the element through ZNavigationUtil, then takes the facade,
 * namespace or attribute store from it. When no suitable RDM is found, the getters fall back to
 * null, an empty path or a fresh empty store. The module is read straight from the element.
 */
package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.rdm.impl.z.ProcessRdmZ;
import ch.veltavan.ivy.process.store.ElementAttributeStore;

/**
 * Pulls out classic z environment from a process to inject context data
 */
public class ProcessEnvironmentZ
{
  private ZObject zo;

  public ProcessEnvironmentZ(ZObject zo)
  {
    this.zo = zo;
  }

  private IProcess getResourceDataModel()
  {
    return ZNavigationUtil.getProcess(zo);
  }

  public ZFacade getZFacade()
  {
    IProcess processRdm = getResourceDataModel();
    if (processRdm instanceof IZProcessInternas)
    {
      return ((IZProcessInternas)processRdm).getZFacade();
    }
    return null;
  }

  public String getPath()
  {
    IProcess process = getResourceDataModel();
    if (process == null)
    {
      // An element without an owning process yields an empty path instead of null.
      return "";
    }
    return process.getNamespace();
  }

  public ComponentModule getMod()
  {
    return zo.getModule();
  }

  public ElementAttributeStore getAttributeRepo()
  {
    IProcess process = getResourceDataModel();
    if (process instanceof ProcessRdmZ)
    {
      ProcessRdmZ zRdm = (ProcessRdmZ) process;
      return zRdm.getAttributeStore();
    }
    // The fallback store is created fresh on each call that finds no ProcessRdmZ.
    return new ElementAttributeStore();
  }
}
