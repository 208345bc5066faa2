package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for abstractSequentialList complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="abstractSequentialList">
 *   &lt;complexContent>
 *     &lt;extension base="abstractList">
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
@XmlType(name = "abstractSequentialList")
@XmlSeeAlso({LinkedList.class})
public abstract class AbstractSequentialList extends AbstractList implements Serializable {

  // Adds no elements either. XmlSeeAlso registers LinkedList, the only concrete subtype, so a
  // value of this abstract type can be bound to it.
  private final static long serialVersionUID = 1L;
}
