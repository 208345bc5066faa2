package ch.veltavan.ivy.webservice.exec.feature;

import ch.veltavan.api.PublicAPI;

/**
 * This Interface is used to implement a {@link WebServiceClientFeature}. WebServiceClientFeatures
 * are to be used to initialize the consumer soap web service clients. It allows you to modify the
 * clients while they are built and initialized.
 */
@PublicAPI
public interface WebServiceClientFeature
{
  /**
   * This is the method which is called to initialize the {@link WebServiceClientFeature}.
   * 
   * @param context WebServiceClientFeatureContext giving access to the relevant objects and
   *        properties
   */
  @PublicAPI
  void initialize(WebServiceClientFeatureContext context);

}
