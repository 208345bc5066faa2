package ch.veltavan.ivy.process.rdm;

/**
 * Constants shared by code that creates or reads process validation markers.
 */
public interface IProcessMarker {

  /**
   *  The id of all process validation problem markers
   */
  String PROCESS_VALIDATION_PROBLEM = "ch.veltavan.ivy.process.validationproblemmarker";

  /**
   * The value-key for exact error marker positions
   */
  String Z_PATH = "zPath";

}
