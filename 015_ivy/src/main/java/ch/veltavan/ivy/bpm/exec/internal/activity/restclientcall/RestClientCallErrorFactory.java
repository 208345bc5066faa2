/*
 * Maps an exception raised during a REST client call to a BpmError carrying attributes that
 * describe the call: config id, client name, HTTP method, response status, URL and user name. An
 * incoming BpmError is rebuilt with the same code plus these attributes. A BpmError wrapped in a
 * ProcessingException keeps its identity and gets the attributes added only when its code starts
 * with the configured client error code. Every other exception is wrapped in a new error with the
 * client error code.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmPublicErrorBuilder;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.rest.client.internal.ExternalRestWebServiceCall;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.ProcessingException;

import org.apache.commons.lang3.Strings;

class RestClientCallErrorFactory
{
  private final ExternalRestWebServiceCall restServiceCall;
  private final RestClientCallExecutorConfig config;

  /**
   * The call may be null when the client lookup itself failed. attr() then falls back to empty
   * values.
   */
  RestClientCallErrorFactory(ExternalRestWebServiceCall restServiceCall,
          RestClientCallExecutorConfig config)
  {
    this.restServiceCall = restServiceCall;
    this.config = config;
  }

  BpmError handle(Exception ex)
  {
    if (ex instanceof BpmError)
    {
      return enrichErrorWithClientAttrs((BpmError) ex);
    }
    else if (ex instanceof ProcessingException
            && ex.getCause() instanceof BpmError)
    {
      // BpmError may occur when some custom jax-rs client (script) code is executed
      BpmError cause = (BpmError) ex.getCause();
      // For example, a cause whose code extends the client error code is passed on as is. A cause
      // with an unrelated code falls through and is wrapped like any other exception.
      if (hasPrefix(cause.getErrorCode(), config.clientError))
      {
        // only when the client error is in the same namespace
        // some explicit check done by the client
        // the standard client error handling is bypassed
        return enrichGenericAttrs(cause);
      }
    }
    return createBpmError(config.clientError)
            .withCause(ex)
            .build();
  }

  /**
   * The cause object is changed in place. An attribute it already has under one of these names is
   * overwritten by setAttribute.
   */
  private BpmError enrichGenericAttrs(BpmError cause)
  {
    for (Map.Entry<String, Object> entry : attr().entrySet())
    {
      cause.setAttribute(entry.getKey(), entry.getValue());
    }
    return cause;
  }

  private static boolean hasPrefix(String code, ErrorCode prefix)
  {
    // The comparison is case sensitive.
    return Strings.CS.startsWith(code, prefix.getRawCode());
  }

  private BpmPublicErrorBuilder createBpmError(ErrorCode code)
  {
    BpmPublicErrorBuilder builder = BpmError.create(code.getRawCode());
    builder.withAttributes(attr());
    return builder;
  }

  /**
   * A new map is built on each call. Without a call object, the strings are empty and the status
   * code is -1, so attributes always exist under these names.
   */
  private Map<String, Object> attr() {
    var attr = new HashMap<String, Object>(  );
    String clientName = restServiceCall != null ? restServiceCall.getClientName() : "";
    String method = restServiceCall != null ? restServiceCall.getMethod() : "";
    int statusCode = restServiceCall != null ? restServiceCall.getStatusCode() : -1;
    String url = restServiceCall != null ? restServiceCall.getUrl() : "";
    String userName = restServiceCall != null ? restServiceCall.getUserName() : "";
    attr.put( "RestClientConfigId", config.target.getClientId() );
    attr.put( "RestClientName", clientName );
    attr.put( "RestClientRequestMethod", method );
    attr.put( "RestClientResponseStatusCode", statusCode );
    attr.put( "ExternalSystemUrl", url );
    attr.put( "ExternalSystemUserName", userName );
    return attr;
  }

  private BpmError enrichErrorWithClientAttrs(BpmError error)
  {
    // Client attributes go in first and the original error's attributes are copied after them. The
    // code, the cause and the attributes carry over.
    BpmPublicErrorBuilder builder = createBpmError(ErrorCode.of(error.getErrorCode()));
    if (error.getCause() != null)
    {
      builder.withCause(error.getCause());
    }
    String message = error.getMessage();
    // A message that only repeats the error code is not copied.
    if (!Objects.equals(message, error.getErrorCode()))
    {
      builder.withMessage(error.getMessage());
    }
    for (var attribute : error.getAttributeNames())
    {
      builder.withAttribute(attribute, error.getAttribute(attribute));
    }
    return builder.build();
  }

}
