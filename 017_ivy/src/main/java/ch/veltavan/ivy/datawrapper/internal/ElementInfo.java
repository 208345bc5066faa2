/*
 * Base for element wrappers that hold the DataWrapper they belong to and pass project, ZObject and
 * process lookups to it. The wrapper given to the constructor is used by all three lookups.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.BasicZModellAccess;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.IDataWrapperBase;
import ch.veltavan.ivy.datawrapper.IElementInfo;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * Base class for all basic data wrapper
 */
public abstract class ElementInfo<T extends DataWrapper<?>> extends BasicZModellAccess implements 
    IElementInfo, IDataWrapperBase
{
  private T myDataWrapper;

  public ElementInfo(T dataWrapper)
  {
    myDataWrapper = dataWrapper;
  }

  @Override
  public T getContainingDataWrapper()
  {
    return myDataWrapper;
  }

  @Override
  public IIvyProject getIvyProject()
  {
    return myDataWrapper.getIvyProject();
  }

  @Override
  public ZObject getZObject()
  {
    return myDataWrapper.getZObject();
  }

  @Override
  public IProcess getProcess()
  {
    return myDataWrapper.getProcess();
  }
}
