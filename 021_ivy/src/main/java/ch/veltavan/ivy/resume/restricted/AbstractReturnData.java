package ch.veltavan.ivy.resume.restricted;

/**
 * Base implementation for IReturnData.<br/>
 * Returnaddress: see {@link #setReturnAddress(String)}.<br/>
 * toString format: see {@link #toStringInternal()}.
 *
 */
public abstract class AbstractReturnData implements IReturnData
{

  private String fReturnAddress;
  private Object fId;

  /**
   * @param id the id to identify this object, see {@link #sameId(Object)}
   */
  public AbstractReturnData(Object id)
  {
    fId = id;
  }

  /**
   * @return the id of this object
   */
  protected Object getId()
  {
    return fId;
  }

  /**
   * Uses the stored id's equals, so an object built with a null id throws NullPointerException
   * here.
   */
  public boolean sameId(Object id)
  {
    return fId.equals(id);
  }

  @Override
  public String getReturnAddress()
  {
    return fReturnAddress;
  }
  
  /**
   * @param returnAddress set the returnAddress
   * @throws IllegalStateException if the return address for this object is already set
   */
  @Override
  public void setReturnAddress(String returnAddress) throws IllegalStateException
  {
    // The address can be set only once. Setting null leaves it unset, so a later call may still
    // set it.
    if (fReturnAddress != null)
    {
      throw new IllegalStateException("Return address is already set");
    }
    fReturnAddress = returnAddress;
  }

  /**
   * Do not overwrite in subclasses, use {@link #toStringInternal()}
   */
  @Override
  public final String toString()
  {
    // For example, a subclass Foo with id 42 gives "Foo(42)->[returnAddress=x]".
    return getClass().getSimpleName()+"("+getId()+")"+"->"+toStringInternal();
  }

  /**
   * Override this method in subclasses to get additional state in the
   * {@link #toString()} method.
   * @return String representation of additional internal state
   */
  protected String toStringInternal()
  {
    return "[returnAddress="+fReturnAddress+"]";
  }
}
