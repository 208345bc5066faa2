/*
 * Wraps a name-to-value map and hands out RequestParameter views. Each view holds the value as an
 * Optional string, empty when the name is missing or mapped to null.
 */
package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.ivy.request.ReservedRequestParameter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class RequestParameters
{
  private final Map<String, Object> parameters;

  RequestParameters(Map<String, Object> parameters)
  {
    this.parameters = parameters;
  }

  public RequestParameter parameter(ReservedRequestParameter parameter)
  {
    return parameter(parameter.getParameter());
  }

  public RequestParameter parameter(String parameter)
  {
    return new RequestParameter(parameter, valueOf(parameter));
  }

  public List<RequestParameter> allParameters()
  {
    return parameters.keySet().stream()
            .map(p -> parameter(p))
            .collect(Collectors.toList());
  }

  public Map<String, Object> parametersAsMap()
  {
    return Collections.unmodifiableMap(parameters);
  }

  private Optional<String> valueOf(String parameter)
  {
    // Values may be a String, a String array or another object, depending on which subclass filled
    // the map.
    var rawValue = parameters.get(parameter);
    if (rawValue == null)
    {
      return Optional.empty();
    }
    String stringValue;
    if (rawValue instanceof String)
    {
      stringValue = (String)rawValue;
    }
    else if (rawValue instanceof String[])
    {
      // A repeated parameter keeps only its first value, so {"a", "b"} yields "a".
      stringValue = ((String[])rawValue)[0];
    }
    else
    {
      stringValue = rawValue.toString();
    }
    return Optional.of(stringValue);
  }

}
