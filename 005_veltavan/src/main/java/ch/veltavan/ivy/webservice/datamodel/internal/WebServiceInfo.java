/*
 * Exposes the name, description, icon, WSDL URL and call library of one raw client entry. Setters
 * write to the entry and notify the owning WebServiceConfigs only when the value actually differs,
 * so setting an equal value fires no event. The call library is the exception: a change to it is
 * kept in this object and never written into the raw entry.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.net.URI;
import java.util.Objects;

class WebServiceInfo implements IWebServiceInfo {

  private final WsConfig wsConfig;

  protected WebServiceConfigs webServiceConfig;

  public WebServiceConfigs getWebserviceConfig() {
      return this.webServiceConfig;
  }

  private void setChanged() {
      webServiceConfig.setChanged(this);
  }

  WebServiceInfo(WebServiceConfigs webServiceConfig, WsConfig wsConfig) {
      this.webServiceConfig = webServiceConfig;
      this.wsConfig = wsConfig;
  }

  @Override
  public String getLegacyId() {
    return wsConfig.getLegacyId();
  }

  @Override
  public String getKey() {
      return wsConfig.getKey();
  }

  @Override
  public String getName() {
      return wsConfig.getName();
  }

  @Override
  public void setName(String name) {
      if (!Objects.equals(wsConfig.getName(), name)) {
          wsConfig.setName(name);
          setChanged();
      }
  }

  /**
   * The icon is stored as a string. URI.create throws IllegalArgumentException if that string is
   * not a valid URI.
   */
  @Override
  public URI getIcon() {
      String iconStrUri = wsConfig.getIcon();
      if (iconStrUri == null) {
          return null;
      }
      return URI.create(iconStrUri);
  }

  /**
   * A null URI clears the stored icon; any other URI is stored in its ASCII form.
   */
  @Override
  public void setIcon(URI icon) {
      String iconStrUri = null;
      if (icon != null) {
          iconStrUri = icon.toASCIIString();
      }
      if (!Objects.equals(wsConfig.getIcon(), iconStrUri)) {
          wsConfig.setIcon(iconStrUri);
          setChanged();
      }
  }

  @Override
  public String getDescription() {
      return wsConfig.getDescription();
  }

  @Override
  public void setDescription(String description) {
      if (!Objects.equals(wsConfig.getDescription(), description)) {
          wsConfig.setDescription(description);
          setChanged();
      }
  }

  /**
   * The WSDL URL lives in the entry's codegen options rather than on the entry itself.
   */
  @Override
  public String getWsdlUrl() {
      WsCodegenOpts codegen = wsConfig.getCodegen();
      return codegen.getWsdlUrl();
  }

  @Override
  public void setWsdlUrl(String wsdlUrl) {
      WsCodegenOpts codegen = wsConfig.getCodegen();
      if (!Objects.equals(codegen.getWsdlUrl(), wsdlUrl)) {
          codegen.setWsdlUrl(wsdlUrl);
          setChanged();
      }
  }

  /**
   * Override of the configured library. It stays null until setLibrary stores a value that differs
   * from the effective one.
   */
  private String library;

  @Override public String getLibrary() { return library != null ? library : configuredLibrary(); }

  /**
   * Compares against the effective library, so setting the configured value when no override
   * exists does nothing.
   */
  @Override public void setLibrary(String library) { if (!Objects.equals(getLibrary(), library)) { this.library = library; setChanged(); } }

  /**
   * With no wsCallLibrary configured, the base is CXF. setLibrary("X") makes this return true, and
   * a later setLibrary("CXF") makes it return false again.
   */
  @Override public boolean isLibraryChanged() { return !configuredLibrary().equals(getLibrary()); }

  /**
   * Falls back to CXF when the entry names no library.
   */
  private String configuredLibrary() { return Objects.requireNonNullElse(wsConfig.getWsCallLibrary(), "CXF"); }

}
