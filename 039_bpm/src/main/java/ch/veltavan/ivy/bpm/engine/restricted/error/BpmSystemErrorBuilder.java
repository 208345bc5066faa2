package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.error.BpmErrorBuilder;
import ch.veltavan.ivy.process.model.value.ErrorCode;

/**
 * An builder to create system or technical BPM errors.
 */
public class BpmSystemErrorBuilder extends BpmErrorBuilder<BpmSystemErrorBuilder> {

  /**
   * Creates new instance of BpmSystemErrorBuilder with the error code {@link ErrorCode#IVY_ERROR_SYSTEM}.
   *
   * @return instance with preset error code
   */
  public static BpmSystemErrorBuilder create() {
    // System errors default to IVY_ERROR_SYSTEM.
    return create(ErrorCode.IVY_ERROR_SYSTEM);
  }

  /**
   * Creates new instance of BpmErrorBuilder.
   * Prefer to create errors with {@link ErrorCode#IVY_ERROR_SYSTEM} or one of its derivations.
   *
   * @param errorCode for this BPM error.
   * @return instance with preset errorCode
   */
  public static BpmSystemErrorBuilder create(ErrorCode errorCode) {
    // The builder stores the raw code string, not the ErrorCode object.
    return new BpmSystemErrorBuilder().withErrorCode(errorCode.getRawCode());
  }

  /**
   * These overrides only delegate to the base builder, so the behaviour is identical to
   * BpmErrorBuilder.
   */
  @Override
  public BpmSystemErrorBuilder withHttpStatusCode(int httpStatusCode) {
    return super.withHttpStatusCode(httpStatusCode);
  }

  @Override
  public BpmSystemErrorBuilder withProcessData(Object processData) {
    return super.withProcessData(processData);
  }

  @Override
  public BpmSystemErrorBuilder withProcessElement(String elementPid, String elementName) {
    return super.withProcessElement(elementPid, elementName);
  }

  @Override
  public BpmSystemErrorBuilder withAttributes(ErrorAttributes attributes) {
    return super.withAttributes(attributes);
  }

}
