// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.jst.jsf.common.metadata.Model;

/** The merged metadata of one domain and context: its root model. */
public class MetaDataModel
{
  private final IMetaDataDomainContext modelContext;
  private Model root;

  public MetaDataModel(IMetaDataDomainContext modelContext, Model root)
  {
    this.modelContext = modelContext;
    this.root = root;
  }

  public IMetaDataDomainContext getModelContext()
  {
    return modelContext;
  }

  public Model getRoot()
  {
    return root;
  }

  public void setRoot(Model root)
  {
    this.root = root;
  }
}
