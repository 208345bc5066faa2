/*
 * JAXB binding of the root serverConfiguration element, read and written through field access. Its
 * content is a required systemDatabase element followed by an optional cluster element, in the
 * order fixed by propOrder.
 */
package ch.veltavan.ivy.server.configuration.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for serverConfiguration complex type.
 * 
 * <pre>
 * &lt;complexType name="serverConfiguration"&gt;
 * &lt;complexContent&gt;
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * &lt;sequence&gt;
 * &lt;element ref="systemDatabase"/&gt;
 * &lt;element ref="cluster" minOccurs="0"/&gt;
 * &lt;/sequence&gt;
 * &lt;/restriction&gt;
 * &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serverConfiguration", propOrder = {
    "systemDatabase",
    "cluster"
})
@XmlRootElement(name = "serverConfiguration")
public class ServerConfiguration implements Serializable
{
  private static final long serialVersionUID = 1L;
  // Marked required, so schema generation and the binding treat a missing systemDatabase element
  // as invalid.
  @XmlElement(required = true)
  protected SystemDatabase systemDatabase;
  // Stays null when the optional cluster element is absent from the XML.
  protected Cluster cluster;

  
  public SystemDatabase getSystemDatabase()
  {
    return systemDatabase;
  }

  
  public void setSystemDatabase(SystemDatabase value)
  {
    systemDatabase = value;
  }
  
  
  public Cluster getCluster()
  {
    return cluster;
  }

  
  public void setCluster(Cluster value)
  {
    cluster = value;
  }

}
