// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.metadata.internal;

import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataSourceModelProvider;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;

/** A metadata source that is a tag library (namespace). */
public interface INamespaceModelProvider extends IMetaDataSourceModelProvider
{
  Namespace getNamespace();
}
