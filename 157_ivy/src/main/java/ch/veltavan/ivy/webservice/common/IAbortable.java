package ch.veltavan.ivy.webservice.common;

/**
 * Represents an entity that can be aborted
 */
public interface IAbortable {
  /**
   * Aborts the operation represented by this entity
   */
  void abort();

  /**
   * Returns additional description for logging
   * 
   * @return description
   */
  String getAdditionalLogInfo();
}
