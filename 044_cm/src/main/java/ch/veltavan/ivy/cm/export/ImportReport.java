/*
 * Carries the outcome of an Excel read: a reason and an optional exception when it failed, both
 * null on success.
 */
package ch.veltavan.ivy.cm.export;

import org.apache.commons.lang3.StringUtils;

public class ImportReport {

  private final String failReason;
  private final Exception ex;

  public static ImportReport failed(String failReason) {
    return new ImportReport(failReason, null);
  }

  public static ImportReport failed(String failReason, Exception ex) {
    return new ImportReport(failReason, ex);
  }

  public static ImportReport sucess() {
    return new ImportReport(null, null);
  }

  private ImportReport(String failReason, Exception ex) {
    this.failReason = failReason;
    this.ex = ex;
  }

  public String failReason() {
    return failReason;
  }

  public Exception getExceptino() {
    return ex;
  }

  /**
   * Failure is decided by the reason alone, so failed("") counts as success.
   */
  public boolean isFailed() {
    return StringUtils.isNotEmpty(failReason);
  }
}
