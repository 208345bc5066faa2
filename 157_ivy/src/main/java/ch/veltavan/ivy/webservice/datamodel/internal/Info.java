/*
 * Wraps the generated web service config to expose its id, name, description, WSDL URL and code
 * generation library, and marks the model changed only when a value really changes. A library
 * chosen through setLibrary is kept in a field rather than written into the config. That choice
 * overrides the library recorded in the WSDL generation info until clearTransientState drops it,
 * and isLibraryChanged compares it with the library actually used for generation.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

class Info extends WebServiceObjectConfiguration implements IWebServiceInfo
{
  private WebServiceConfig wsConfig;
  /**
   * Holds the pending library choice; while it is null, getLibrary falls back to the generated
   * library.
   */
  private SupportedWebServiceGenerationImplementations library;

  Info(WebserviceConfig webServiceConfig, WebServiceConfig wsConfig)
  {
    super(webServiceConfig);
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
    if(!StringUtils.equals(wsConfig.getName(), name))
    {
      wsConfig.setName(name);
      setChanged(true);
    }
  }

  @Override
  public String getDescription()
  {
    return wsConfig.getDescription();
  }

  @Override
  public void setDescription(String description)
  {
    if(!StringUtils.equals(wsConfig.getDescription(), description))
    {
      wsConfig.setDescription(description);
      setChanged(true);
    }
  }

  @Override
  public String getWsdlUrl()
  {
    return wsConfig.getWsdlUrl();
  }

  @Override
  public void setWsdlUrl(String wsdlUrl)
  {
    if(!StringUtils.equals(wsConfig.getWsdlUrl(), wsdlUrl))
    {
      wsConfig.setWsdlUrl(wsdlUrl);
      setChanged(true);
    }
  }

  @Override
  public SupportedWebServiceGenerationImplementations getLibrary()
  {
    if(library != null)
    {
      return library;
    }
    return getLibraryUsedToGenerate();
  }
  
  private SupportedWebServiceGenerationImplementations getLibraryUsedToGenerate()
  {
    WebServiceConfigGeneration wsdlGeneratedInfo = wsConfig.getWsdlGeneratedInfo();
    if(wsdlGeneratedInfo == null)
    {
      // Without generation info, the config is treated as generated with AXIS_2_0.
      return SupportedWebServiceGenerationImplementations.AXIS_2_0;
    }
    return wsConfig.getWsdlGeneratedInfo().getWsClassGenerationImplementationUsed();
  }
  
  @Override
  public void setLibrary(SupportedWebServiceGenerationImplementations library)
  {
    // The comparison uses the effective library, so choosing the library already used for
    // generation leaves the field null and changes nothing.
    if(!Objects.equals(getLibrary(), library))
    {
      this.library = library;
      setChanged(true);
    }
  }
  
  @Override
  public boolean isLibraryChanged()
  {
    // This is true only while a choice differs from the generated library; with no choice,
    // getLibrary returns the generated value and the result is false.
    return !getLibraryUsedToGenerate().equals(getLibrary());
  }
  
  void clearTransientState()
  {
    if(library != null)
    {
      library = null;
    }
  }
}
