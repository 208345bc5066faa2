package ch.veltavan.ivy.dialog.configuration.internal.descriptor.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB factory for the rich dialog descriptor model types
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Creates a new rich dialog descriptor
   *
   * @return new rich dialog descriptor
   */
  public RichDialogDescriptor createRichDialogDescriptor()
  {
    // JAXB finds this class through @XmlRegistry and calls these methods to create the model
    // instances.
    return new RichDialogDescriptor();
  }

  /**
   * Creates a new property definition
   *
   * @return new property definition
   */
  public Property createProperty()
  {
    return new Property();
  }
}
