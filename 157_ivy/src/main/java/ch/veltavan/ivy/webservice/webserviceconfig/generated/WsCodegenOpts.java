package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options the client classes were generated with: the WSDL they were read from, whether names
 * keep their underscores and the mapping of XML namespaces to Java packages.
 */
public class WsCodegenOpts {
  private String wsdlUrl;
  private boolean underscoreNames;
  /**
   * Keeps the insertion order, so the mappings are written back in the order they were read.
   */
  private Map<String, String> namespaceMappings = new LinkedHashMap<>();

  public String getWsdlUrl() {
    return wsdlUrl;
  }

  public void setWsdlUrl(String wsdlUrl) {
    this.wsdlUrl = wsdlUrl;
  }

  public boolean isUnderscoreNames() {
    return underscoreNames;
  }

  public void setUnderscoreNames(boolean underscoreNames) {
    this.underscoreNames = underscoreNames;
  }

  /**
   * Never null; empty when no namespace is mapped.
   */
  public Map<String, String> getNamespaceMappings() {
    return namespaceMappings;
  }

  /**
   * A null map clears the mappings.
   */
  public void setNamespaceMappings(Map<String, String> namespaceMappings) {
    this.namespaceMappings = namespaceMappings == null ? new LinkedHashMap<>() : namespaceMappings;
  }
}
