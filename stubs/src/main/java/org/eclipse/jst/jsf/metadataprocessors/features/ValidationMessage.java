// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.metadataprocessors.features;

/** A message about an attribute value that is not valid. */
public class ValidationMessage
{
  private final String message;

  public ValidationMessage(String message)
  {
    this.message = message;
  }

  public String getMessage()
  {
    return message;
  }

  @Override
  public String toString()
  {
    return message;
  }
}
