package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;

/**
 * Ids of the libraries a web service client is generated and called with.
 */
public final class WebServiceLibraries {

  /** Id of the Axis2 library, as the web service framework of a client names it. */
  public static final String AXIS2 = SupportedWebServiceGenerationImplementations.AXIS_2_0.value();

  private WebServiceLibraries() {
  }

  public static boolean isAxis2(String library) {
    return AXIS2.equals(library);
  }
}
