package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * This interface allows a workflow process developer the usage of additional properties on cases and
 * tasks. These additional properties are serialized and persisted in process related tables and are
 * available for search and reporting.
 */
@Deprecated(since = "7.3", forRemoval = true)
@PublicAPI
public interface IAdditionalPropertyable {

  /**
   * Sets an additional property of a task or case. Usually developers use static constants as name
   * values and the variables are String values of an enum type.
   * 
   * @param key the name of the additional property
   * @param value the value of an additional property, if this is null, the property will be deleted
   * @deprecated use 'ch.veltavan.ivy.workflow.IContactPropertyable.customFields()' instead
   */
  @Deprecated(since = "7.3", forRemoval = true)
  @PublicAPI
  void setAdditionalProperty(String key, String value);

  /**
   * Returns an additional property of a task or case.
   * 
   * @param key the name of the additional property
   * @deprecated use 'ch.veltavan.ivy.workflow.IContactPropertyable.customFields()' instead
   */
  @Deprecated(since = "7.3", forRemoval = true)
  @PublicAPI
  String getAdditionalProperty(String key);

  /**
   * @deprecated use 'ch.veltavan.ivy.workflow.IContactPropertyable.customFields().textFields().names()' instead
   */
  @Deprecated(since = "7.3", forRemoval = true)
  @PublicAPI
  List<String> getAdditionalPropertyNames();
}
