/*
 * Exposes one WsConfig as an IWebServiceInfo for editing. Each setter compares the new value with
 * the current one; only on a real change does it write the model and call setChanged on the owning
 * WebServiceConfigs. The library choice works differently: an override held only in this object
 * takes precedence over the stored WsCallLibrary, which in turn falls back to "CXF".
 * isLibraryChanged compares the override with the stored value, and clearTransientState drops the
 * override.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.net.URI;
import java.util.Objects;

class WebServiceInfo implements IWebServiceInfo
{
  private final WsConfig wsConfig;

  // transient attributes to restore information that should not be persisted
  private String library;

  protected WebServiceConfigs webServiceConfig;

  public WebServiceConfigs getWebserviceConfig()
  {
    return webServiceConfig;
  }
  
  /**
   * Requires webServiceConfig to be set; a null owner throws as soon as any setter records a real
   * change.
   */
  private void setChanged()
  {
    webServiceConfig.setChanged(this);
  }
  
   WebServiceInfo(WebServiceConfigs webServiceConfig, WsConfig wsConfig)
  {
    this.webServiceConfig = webServiceConfig;
    this.wsConfig = wsConfig;
  }
   
  @Override
  public String getId()
  {
    return wsConfig.getId();
  }
  
  @Override
  public String getName()
  {
    return wsConfig.getName();
  }
  
  @Override
  public void setName(String name)
  {
    if (Objects.equals(wsConfig.getName(), name))
    {
      return;
    }
    
    wsConfig.setName(name);
    setChanged();
  }

  @Override
  public URI getIcon()
  {
    String iconStrUri = wsConfig.getIcon();
    if (iconStrUri == null)
    {
      return null;
    }
    // A stored icon string that is not a valid URI makes URI.create throw
    // IllegalArgumentException. A null icon returns null.
    return URI.create(iconStrUri);
  }

  @Override
  public void setIcon(URI icon)
  {
    String iconStrUri = null;
    if (icon != null)
    {
      // The icon is stored in ASCII form, and a null URI clears the stored icon.
      iconStrUri = icon.toASCIIString();
    }
    if (Objects.equals(wsConfig.getIcon(), iconStrUri))
    {
      return;
    }
    
    wsConfig.setIcon(iconStrUri);
    setChanged();
  }

  @Override
  public String getDescription()
  {
    return wsConfig.getDescription();
  }

  @Override
  public void setDescription(String description)
  {
    if (Objects.equals(wsConfig.getDescription(), description))
    {
      return;
    }
    
    wsConfig.setDescription(description);
    setChanged();
  }
  
  @Override
  public String getWsdlUrl()
  {
    return wsConfig.getCodegen().getWsdlUrl();
  }

  @Override
  public void setWsdlUrl(String wsdlUrl)
  {
    WsCodegenOpts codegen = wsConfig.getCodegen();
    if (Objects.equals(codegen.getWsdlUrl(), wsdlUrl))
    {
      return;
    }
    
    codegen.setWsdlUrl(wsdlUrl);
    setChanged();
  }
  
  @Override
  public String getLibrary()
  {
    // A pending override takes precedence over the stored library.
    if (library != null)
    {
      return library;
    }
    return getLibraryUsedToGenerate();
  }
  
  private String getLibraryUsedToGenerate()
  {
    if (wsConfig.getWsCallLibrary() != null) {
      return wsConfig.getWsCallLibrary();
    }

    // The default used when no library is stored.
    return "CXF";
  }

  @Override
  public void setLibrary(String library)
  {
    // Compares against the effective library. With nothing stored and no override, setting "CXF"
    // is a no-op. Setting null while an override exists clears the override and marks the config
    // as changed.
    if (Objects.equals(getLibrary(), library))
    {
      return;
    }
    this.library = library;
    setChanged();
  }

  @Override
  public boolean isLibraryChanged()
  {
    // With no stored library and an override of X, this compares "CXF" with X and returns true.
    // After clearTransientState it returns false.
    return !getLibraryUsedToGenerate().equals(getLibrary());
  }

  void clearTransientState()
  {
    if (library != null)
    {
      library = null;
    }
  }

}
