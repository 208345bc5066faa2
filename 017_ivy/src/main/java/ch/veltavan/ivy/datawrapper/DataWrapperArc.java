package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.NameInfoSimple;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * An arc datawrapper. 
 */
public class DataWrapperArc extends DataWrapper<Connector>
{
  
  private INameInfoSimple arcInfo;

  /**
   * Create a new instance.
   * @param _zObject
   * @param ivyProject
   */
  public DataWrapperArc(ZObject _zObject, IIvyProject ivyProject)
  {
    super(_zObject, ivyProject);
  }
  
  /**
   * {@inheritDoc}
   * @see ch.veltavan.ivy.datawrapper.DataWrapper#getNameInfo()
   */
  @Override
  public INameInfoSimple getNameInfo()
  {
    // The name info is created on first request and reused afterwards.
    if (arcInfo==null)
    {
      arcInfo = new NameInfoSimple(this);
    }
    return arcInfo;
  }

  /**
   * Nothing to update for an arc.
   */
  protected void updateElement()
  {
  }
  
}
