// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.core.runtime.IAdaptable;

/** A source of metadata for a domain: its model (e.g. a parsed metadata file or a tag library). */
public interface IMetaDataSourceModelProvider extends IAdaptable
{
  Object getSourceModel();
}
