// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.core.runtime.IAdaptable;

/** Which metadata is meant: a domain (e.g. "TagLibraryDomain") within some project. */
public interface IMetaDataDomainContext extends IAdaptable
{
  String getDomainId();
}
