// Stand-in for the Eclipse data model framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.frameworks.datamodel;

/** A set of named properties that configures an operation, e.g. the install of a project facet. */
public interface IDataModel
{
  void setStringProperty(String propertyName, String value);

  void setBooleanProperty(String propertyName, boolean value);
}
