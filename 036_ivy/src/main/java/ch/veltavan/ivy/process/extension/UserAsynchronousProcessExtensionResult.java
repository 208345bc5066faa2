/*
 * Holds the process data and event identifier returned by an asynchronous process extension; the
 * constructor rejects null data and a null or empty identifier.
 */
package ch.veltavan.ivy.process.extension;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

@PublicAPI
public class UserAsynchronousProcessExtensionResult
{
  private CompositeObject fProcessData;
  private String fEventIdentifier;
  
  @PublicAPI
  public UserAsynchronousProcessExtensionResult(CompositeObject processData, String eventIdentifier)
  {
    API.checkParameterNotNull(processData, "processData");
    API.checkParameterNotNull(eventIdentifier, "eventIdentifier");
    // Null was already rejected on the line above, so this adds only the empty-string check.
    API.checkParameterNotEmpty(eventIdentifier, "eventIdentifier");
    fProcessData = processData;
    fEventIdentifier = eventIdentifier;
  }
  
  @PublicAPI
  public CompositeObject getProcessData()
  {
    return fProcessData;
  }
  
  @PublicAPI
  public String getEventIdentifier()
  {
    return fEventIdentifier;
  }
}
