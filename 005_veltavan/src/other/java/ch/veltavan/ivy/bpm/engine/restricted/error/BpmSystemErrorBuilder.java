/*
 * Builder for system BpmErrors. Each override only delegates to BpmErrorBuilderImpl and declares
 * BpmSystemErrorBuilder as its return type. The factories preset the error code, and
 * BpmErrorHandler and BpmErrorConverter finish the chain with withCause and build.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.error.BpmErrorBuilderImpl;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

public class BpmSystemErrorBuilder extends BpmErrorBuilderImpl<BpmSystemErrorBuilder> {

  /**
   * With no code given, IVY_ERROR_SYSTEM is used; BpmErrorHandler relies on this when it wraps an
   * exception that is not a BpmError.
   */
  public static BpmSystemErrorBuilder create() {
    return create(ErrorCode.IVY_ERROR_SYSTEM);
  }

  public static BpmSystemErrorBuilder create(ErrorCode errorCode) {
    // Only the raw code of the ErrorCode is stored, through the inherited withErrorCode.
    return new BpmSystemErrorBuilder().withErrorCode(errorCode.getRawCode());
  }

  @Override
  public BpmSystemErrorBuilder withHttpStatusCode(int httpStatusCode) {
    return super.withHttpStatusCode(httpStatusCode);
  }

  @Override
  public BpmSystemErrorBuilder withProcessData(Object processData) {
    return super.withProcessData(processData);
  }

  @Override
  public BpmSystemErrorBuilder withProcessElement(IProcessElement processElement) {
    return super.withProcessElement(processElement);
  }

  @Override
  public BpmSystemErrorBuilder withProcessElement(PID pid, String name, String processName) {
    return super.withProcessElement(pid, name, processName);
  }

  @Override
  public BpmSystemErrorBuilder withAttributes(ErrorAttributes attributes) {
    return super.withAttributes(attributes);
  }
}
