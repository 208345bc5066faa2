// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.metadataprocessors;

/** A feature (e.g. possible values, validation) that metadata gives an attribute value type. */
public interface IMetaDataEnabledFeature
{
}
