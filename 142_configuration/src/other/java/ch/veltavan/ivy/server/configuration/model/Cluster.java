package ch.veltavan.ivy.server.configuration.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for cluster complex type.
 * 
 * <pre>
 * &lt;complexType name="cluster"&gt;
 * &lt;complexContent&gt;
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * &lt;sequence&gt;
 * &lt;element ref="localIdentifier" minOccurs="0"/&gt;
 * &lt;/sequence&gt;
 * &lt;/restriction&gt;
 * &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cluster", propOrder = {
    "localIdentifier"
})
public class Cluster implements Serializable
{
  private static final long serialVersionUID = 1L;
  // A primitive, so it stays 0 when the optional localIdentifier element is absent.
  protected int localIdentifier;

  
  public int getLocalIdentifier()
  {
    return localIdentifier;
  }

  
  public void setLocalIdentifier(int value)
  {
    localIdentifier = value;
  }

}
