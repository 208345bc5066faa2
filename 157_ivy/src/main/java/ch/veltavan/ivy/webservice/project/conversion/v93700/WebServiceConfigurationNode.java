/*
 * JAXB binding of a folder tree of web service clients, whose root node is the root element of the
 * configuration file. A node nests child nodes under the same element name, so the tree can be any
 * depth, and its clients are WebServiceConfig elements. The getters create both child lists on
 * first access and return the live lists.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A folder of web service clients as stored in the XML configuration of 9.3.7: sub folders first,
 * then the clients of the folder. The root folder is the root element of the file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfigurationNode", propOrder = { "name", "id", "webServiceConfigurationFolderChildren",
    "webServiceConfigChildren" })
@XmlRootElement(name = "webServiceConfigurationNode")
public class WebServiceConfigurationNode implements Serializable {
  private static final long serialVersionUID = 1;

  // Unlike on a client, name and id are not marked required here.
  protected String name;
  protected String id;
  // With nillable set, a null entry in the list is written as an element marked xsi:nil instead of
  // being dropped.
  @XmlElement(name = "webServiceConfigurationNode", nillable = true)
  protected List<WebServiceConfigurationNode> webServiceConfigurationFolderChildren;
  @XmlElement(name = "webServiceConfig", nillable = true)
  protected List<WebServiceConfig> webServiceConfigChildren;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getId() {
    return id;
  }

  public void setId(String value) {
    this.id = value;
  }

  public List<WebServiceConfigurationNode> getWebServiceConfigurationFolderChildren() {
    if (webServiceConfigurationFolderChildren == null) {
      webServiceConfigurationFolderChildren = new ArrayList<>();
    }
    return this.webServiceConfigurationFolderChildren;
  }

  public List<WebServiceConfig> getWebServiceConfigChildren() {
    if (webServiceConfigChildren == null) {
      webServiceConfigChildren = new ArrayList<>();
    }
    return this.webServiceConfigChildren;
  }

}
