// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.metadataprocessors.features;

import java.util.List;
import org.eclipse.jst.jsf.metadataprocessors.IMetaDataEnabledFeature;

/** The feature of offering the possible values of an attribute. */
public interface IPossibleValues extends IMetaDataEnabledFeature
{
  List<IPossibleValue> getPossibleValues();
}
