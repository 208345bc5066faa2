// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.taglibprocessing.attributevalues;

/** The value type of attributes that bind a method (an EL method expression). */
public class MethodBindingType extends AbstractAttributeValueType
{
  @Override
  public boolean isValidValue(String value)
  {
    if (value == null)
    {
      return false;
    }
    String trimmed = value.trim();
    return trimmed.startsWith("#{") && trimmed.endsWith("}");
  }
}
