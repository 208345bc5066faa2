package ch.veltavan.ivy.dialog.execution.restricted;

/**
 * 
 * Super class for return data
 *
 */
public abstract class AbstractReturnData implements IReturnData
{
  /**
   * The address can be set only once; setting null leaves it unset, so a later call still
   * succeeds.
   */
  private String fReturnAddress;
  private final Object fId;
  
  public AbstractReturnData(Object id)
  {
    fId = id;
  }
  
  /**
   * Identifier of this return data.
   */
  protected Object getId()
  {
    return fId;
  }
  
  /**
   * Determines whether the ids are the same
   */
  public boolean sameId(Object otherId)
  {
    // Throws NullPointerException when this object was built with a null id.
    return fId.equals(otherId);
  }

  /**
   * @return the returnAddress
   */
  @Override
  public String getReturnAddress()
  {
    return fReturnAddress;
  }

  /**
   * @param returnAddress the returnAddress to set
   */
  @Override
  public void setReturnAddress(String returnAddress)
          throws IllegalStateException
  {
    if (fReturnAddress != null)
    {
      // A second call throws even when it passes the same address.
      throw new IllegalStateException("Return address is already set");
    }
    fReturnAddress = returnAddress;
  }

  /**
   * Short description of the object.
   * {@inheritDoc}
   */
  @Override
  public final String toString()
  {
    // Final, so subclasses change only toStringInternal; e.g.
    // "DialogReturnData(abc)->[returnAddress=null]".
    return this.getClass().getSimpleName()+"("+this.getId()+")->"+this.toStringInternal();
  }
  
  /**
   * Freely defined long description of the object. 
   */
  protected String toStringInternal()
  {
    return "[returnAddress="+this.fReturnAddress+"]";
  }
}
