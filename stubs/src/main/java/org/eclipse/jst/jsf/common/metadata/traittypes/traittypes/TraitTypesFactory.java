// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

/** Makes trait values. */
public class TraitTypesFactory
{
  public static final TraitTypesFactory eINSTANCE = new TraitTypesFactory();

  public StringValue createStringValue()
  {
    return new StringValue();
  }

  public BooleanValue createBooleanValue()
  {
    return new BooleanValue();
  }

  public ListOfValues createListOfValues()
  {
    return new ListOfValues();
  }
}
