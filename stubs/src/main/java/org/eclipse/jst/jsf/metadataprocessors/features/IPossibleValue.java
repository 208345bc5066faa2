// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.metadataprocessors.features;

/** A value that an attribute may take, as offered to the user. */
public interface IPossibleValue
{
  String getValue();
}
