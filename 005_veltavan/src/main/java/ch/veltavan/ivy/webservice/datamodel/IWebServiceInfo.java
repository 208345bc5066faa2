package ch.veltavan.ivy.webservice.datamodel;

import java.net.URI;

/**
 * Descriptive data of a web service. Name, icon, description and WSDL URL have setters; the key
 * and the legacy ID are read-only.
 */
public interface IWebServiceInfo {

  /**
   * @return stable key of the web-service
   */
  String getKey();

  /**
   * @return the name of the webservice
   */
  String getName();

  /**
   * @param name of the webservice
   */
  void setName(String name);

  /**
   * @return icon of the webservice
   */
  URI getIcon();

  /**
   * @param icon of the webservice
   */
  void setIcon(URI icon);

  /**
   * @return description of the webservice
   */
  String getDescription();

  /**
   * @param description of the webservice
   */
  void setDescription(String description);

  /**
   * @return Url of the webservice
   */
  String getWsdlUrl();

  /**
   * @param wsdlUrl of the webservice
   */
  void setWsdlUrl(String wsdlUrl);

  /**
   * @return the legacy ID
   */
  @Deprecated
  String getLegacyId();

  /** @return the library of the client's generated code: the one set here since loading, else the one it was generated with, else CXF */
  String getLibrary();

  void setLibrary(String library);

  /** @return whether the library set here differs from the one the client was generated with */
  boolean isLibraryChanged();
}
