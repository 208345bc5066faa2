package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the anInvalidURL.com package. <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: anInvalidURL.com
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link RichDialogDescriptor }
   * 
   */
  public RichDialogDescriptor createRichDialogDescriptor() {
    // Each factory method only calls the no-arg constructor, so new objects start with null fields
    // and lazily created lists. RichDialogDescriptor is the type carrying @XmlRootElement.
    // FiredEvent, InterfaceMethod and MethodParameter carry no root annotation and appear only
    // nested.
    return new RichDialogDescriptor();
  }

  /**
   * Create an instance of {@link AcceptedBroadcast }
   * 
   */
  public AcceptedBroadcast createAcceptedBroadcast() {
    return new AcceptedBroadcast();
  }

  /**
   * Create an instance of {@link InterfaceMethod }
   * 
   */
  public InterfaceMethod createInterfaceMethod() {
    return new InterfaceMethod();
  }

  /**
   * Create an instance of {@link FiredEvent }
   * 
   */
  public FiredEvent createFiredEvent() {
    return new FiredEvent();
  }

  /**
   * Create an instance of {@link Property }
   * 
   */
  public Property createProperty() {
    return new Property();
  }

  /**
   * Create an instance of {@link MethodParameter }
   * 
   */
  public MethodParameter createMethodParameter() {
    return new MethodParameter();
  }

}
