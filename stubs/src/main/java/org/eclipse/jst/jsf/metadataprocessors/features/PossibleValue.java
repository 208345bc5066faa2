// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.metadataprocessors.features;

/** A possible value shown as itself (or with its own display text). */
public class PossibleValue implements IPossibleValue
{
  private final String value;
  private final String displayValue;

  public PossibleValue(String value)
  {
    this(value, value);
  }

  public PossibleValue(String value, String displayValue)
  {
    this.value = value;
    this.displayValue = displayValue;
  }

  @Override
  public String getValue()
  {
    return value;
  }
}
