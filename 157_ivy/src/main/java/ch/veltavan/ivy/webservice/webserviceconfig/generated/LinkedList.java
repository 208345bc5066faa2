package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for linkedList complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="linkedList">
 *   &lt;complexContent>
 *     &lt;extension base="abstractSequentialList">
 *       &lt;sequence>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedList")
public class LinkedList extends AbstractSequentialList implements Serializable {

  /**
   * The only concrete class in this chain. With no fields anywhere in the hierarchy, an instance
   * marshals to an element with no content.
   */
  private final static long serialVersionUID = 1L;

}
