/*
 * Base for return data tied to an id, holding a return address that can be set only while it is
 * still null. A second set throws, even with the same value.
 */
package ch.veltavan.ivy.resume.restricted;

public abstract class AbstractReturnData implements IReturnData {
  private String fReturnAddress;
  private final Object fId;

  public AbstractReturnData(Object id) {
    fId = id;
  }

  protected Object getId() {
    return fId; 
  }

  public boolean sameId(Object otherId) {
    // Throws NullPointerException if this object was built with a null id.
    return fId.equals(otherId);  
  }
  
  @Override
  public String getReturnAddress() {
    return fReturnAddress;
  }
  
  @Override
  public void setReturnAddress(String returnAddress) throws IllegalStateException {
    if (fReturnAddress != null) {
      throw new IllegalStateException("Return address is already set");
    }
    // Setting null leaves the address settable again.
    fReturnAddress = returnAddress;
  }

  @Override
  public final String toString() {
    // Final, so subclasses add detail only by overriding toStringInternal.
    return getClass().getSimpleName() + "(" + getId() + ")" + "->" + toStringInternal();
  }
  
  protected String toStringInternal() {
    return "[returnAddress=" + fReturnAddress + "]";
  }
}
