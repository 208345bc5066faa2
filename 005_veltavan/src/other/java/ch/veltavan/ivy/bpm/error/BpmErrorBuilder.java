package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * Interface to provide a common base for implementing error builders
 * for both for public as well as restricted error builder that each are
 * based on this type.
 *
 * @param <T> the child type that can be used to construct a valid error builder API
 *
 * @see BpmPublicErrorBuilder
 */
@PublicAPI
public interface BpmErrorBuilder<T extends BpmErrorBuilder<T>>
{
  /**
   * Sets the cause of this <code>BpmError</code>.
   *
   * @param cause cause of this error
   * @return this only so calls can be accumulated
   */
  @PublicAPI
  T withCause(Throwable cause);

  /**
   * Sets a specific error code. 
   * <p>
   * If not set then the error code is taken from the first found BPM error cause.
   *
   * @param errorCode code of the error that has occured
   * @return this only so calls can be accumulated
   */
  @PublicAPI
  T withErrorCode(String errorCode);

  /**
   * Sets an error report message.
   * <p>
   * The message can be formatted with the given attributes. For the format pattern see the
   * "java.text.MessageFormat" API.
   * <p>
   * When the message is not set then the error code is used as message.
   *
   * @param message the error report message
   * @return this only so calls can be accumulated
   * @see java.text.MessageFormat
   */
  @PublicAPI
  T withMessage(String message);

  /**
   * Adds an named attribute to the exception. Attributes should be simple objects.
   *
   * @param name name of the attribute
   * @param value value of the attribute
   * @return this only so calls can be accumulated
   */
  @PublicAPI
  T withAttribute(String name, Object value);

  /**
   * Adds an attribute to the exception. Attributes should be simple objects.
   *
   * @param value value of the attribute
   * @return this only so calls can be accumulated
   */
  @PublicAPI
  T withAttribute(Object value);

  /**
   * Adds named attributes to the exception. Attributes should be simple objects.
   *
   * @param attributes map of attribute name/value pairs
   * @return this only so calls can be accumulated
   */
  @PublicAPI
  T withAttributes(Map<String, Object> attributes);

  /**
   * Create the error and immediately throws it in the caller context.
   *
   * @see #build()
   */
  @PublicAPI
  void throwError();

  /**
   * Create the error but do not throw it (yet). Use this call to prepare the instance within a
   * lambda, a provider, an callback or whatever that should generate an error where as the moment
   * of throw the context cannot be replicated by only throwing the error.
   *
   * @return the created error
   * @see #throwError()
   */
  @PublicAPI
  BpmError build();
}
