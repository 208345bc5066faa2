// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

/** A {@code <converter>} element of a faces-config: an id or a class it converts, and its class. */
public class ConverterType
{
  private ConverterIdType converterId;
  private ConverterForClassType converterForClass;
  private ConverterClassType converterClass;

  public ConverterIdType getConverterId()
  {
    return converterId;
  }

  public void setConverterId(ConverterIdType converterId)
  {
    this.converterId = converterId;
  }

  public ConverterForClassType getConverterForClass()
  {
    return converterForClass;
  }

  public void setConverterForClass(ConverterForClassType converterForClass)
  {
    this.converterForClass = converterForClass;
  }

  public ConverterClassType getConverterClass()
  {
    return converterClass;
  }

  public void setConverterClass(ConverterClassType converterClass)
  {
    this.converterClass = converterClass;
  }
}
