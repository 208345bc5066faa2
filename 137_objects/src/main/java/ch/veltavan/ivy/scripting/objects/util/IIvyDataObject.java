package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.api.PublicAPI;

import java.io.Serializable;

/**
 * Tagging interface of all the ivy data objects.
 */
@PublicAPI
public interface IIvyDataObject extends Serializable, Cloneable {

  /**
   * @return a copy of this object
   */
  @PublicAPI
  public IIvyDataObject clone();

  /**
   * @return a deep copy of this object
   */
  @PublicAPI
  public IIvyDataObject deepClone();

  /**
   * Invokes the matching IIvyObjectVisitor#visit*(this) method
   * @param <T> the return type of the visitor
   *
   * @param visitor visitor to accept
   * @return the result of the visitor
   * @throws Exception in case the visitor fails to process this object
   */
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception;
}
