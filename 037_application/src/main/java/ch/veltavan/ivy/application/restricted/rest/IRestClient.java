package ch.veltavan.ivy.application.restricted.rest;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IEnvironment;

import java.util.List;
import java.util.UUID;

/**
 * The configuration of a REST client of an application (for its default environment or for
 * another one): its uri, properties and features.
 */
public interface IRestClient
{
  long getId();

  /**
   * @return the id the client is referred to by (the same in every environment)
   */
  UUID getUniqueId();

  String getName();

  void setName(String newName);

  String getDescription();

  void setDescription(String newDescription);

  String getUri();

  void setUri(String newUri);

  IRestClientProperty addProperty(String name, String value);

  /**
   * @param name the name
   * @param value the clear text password; it is stored encrypted
   * @return the new property
   */
  IRestClientProperty addPasswordProperty(String name, String value);

  void removeProperty(IRestClientProperty propertyToRemove);

  List<IRestClientProperty> getProperties();

  /**
   * @param featureClass the name of the feature class
   * @return the new feature
   */
  IRestClientFeature addFeature(String featureClass);

  void removeFeature(IRestClientFeature feature);

  List<IRestClientFeature> getFeatures();

  /**
   * @return the environment the client is configured for, or null for the default environment
   */
  IEnvironment getEnvironment();

  /**
   * @return the name of the environment the client is configured for ("Default" for the default
   *         environment)
   */
  String getEnvironmentName();

  IApplication getApplication();
}
