package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.ivy.request.CrossSiteScriptingUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;

public class RequestParameter
{
  private final String name;
  /**
   * An absent parameter is an empty Optional. An empty string still counts as present.
   */
  private final Optional<String> value;

  RequestParameter(String name, Optional<String> value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * @return the request parameter value converted to a Long value or <code>null</code> if the value is absent.
   * @throws RequestException if the parameter is present but do not represent a valid long number
   */
  public Long asLongOrNull() throws RequestException
  {
    try
    {
      // Blanks, surrounding spaces, decimals and values beyond the long range, e.g.
      // "9223372036854775808", all end in a 400 bad request.
      return value.map(Long::parseLong).orElse(null);
    }
    catch(NumberFormatException ex)
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Parameter '${parameter}' must be a valid long number")
              .messageContentPath("Param/NotValid")
              .replace("parameter", name)
              .cause(ex)
              .build();
    }
  }

  /**
   * @return the request parameter value converted to a long value
   * @throws RequestException if the parameter is absent or do  not represent a valid long number
   */
  public long asLong() throws RequestException
  {
    // Checked first so that an absent value reports "missing" instead of unboxing null into a
    // NullPointerException.
    checkPresent();
    return asLongOrNull();
  }

  /**
   * Access the value of the request parameter. The value could contain unsafe / malicious characters.
   *
   * @see {@link CrossSiteScriptingUtil} for a comprehensive description for cross site scripting (XSS) and
   *   xss safe strings
   *
   * @return the request parameter value
   * @throws RequestException in case the value is absent
   */
  public String asUnsafeString() throws RequestException
  {
    checkPresent();
    return value.get();
  }

  /**
   * Access the value of the request parameter. The value could contain unsafe / malicious characters.
   *
   * @see {@link CrossSiteScriptingUtil} for a comprehensive description for cross site scripting (XSS) and
   *   xss safe strings
   *
   * @return the request parameter value or <code>null</code> if the value is absent
   */
  public String asUnsafeStringOrNull()
  {
    return value.orElse(null);
  }

  /**
   * Access the value of the request parameter. The value is checked for potential malicious characters
   * and throws in case it contains unexpected characters.
   *
   * @see {@link CrossSiteScriptingUtil} for a comprehensive description for cross site scripting (XSS) and
   *   xss safe strings
   *
   * @return the request parameter value
   * @throws RequestException in case the value is absent or contains malicious characters
   */
  public String asXssSafeString() throws RequestException
  {
    // The character check runs before the presence check. A present bad value reports
    // NotValidChars, an absent one reports Missing.
    checkXss();
    return asUnsafeString();
  }

  /**
   * Access the value of the request parameter. The value is checked for potential malicious characters
   * and throws in case it contains unexpected characters.
   *
   * @see {@link CrossSiteScriptingUtil} for a comprehensive description for cross site scripting (XSS) and
   *   xss safe strings
   *
   * @return the request parameter value or <code>null</code> if the value is absent
   * @throws RequestException contains malicious characters
   */
  public String asXssSafeStringOrNull() throws RequestException
  {
    // An absent value passes the check and yields null.
    checkXss();
    return asUnsafeStringOrNull();
  }

  /**
   * @return <code>true</code> if the value is present or <code>false</code> if the request parameter is absent
   */
  public boolean isPresent()
  {
    return value.isPresent();
  }

  /**
   * @return <code>true</code> if the value is absent or <code>false</code> if the request parameter is present
   */
  public boolean isAbsent()
  {
    return !isPresent();
  }

  private void checkPresent() throws RequestException
  {
    if (!isPresent())
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Parameter '${parameter}' missing")
              .messageContentPath("Param/Missing")
              .replace("parameter", name)
              .build();
    }
  }

  private void checkXss() throws RequestException
  {
    if (isPresent())
    {
      try
      {
        // Rejection is signalled only by an IvyRuntimeException. The return value is not used, and
        // the cause is not attached to the 400.
        CrossSiteScriptingUtil.xssAware(value.get());
      }
      catch(IvyRuntimeException ex)
      {
        throw RequestExceptionBuilder.badRequest()
              .message("Parameter '${parameter}' contains not allowed characters")
              .messageContentPath("Param/NotValidChars")
              .replace("parameter", name)
              .build();
      }
    }
  }
}
