// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

/** The root entity of one metadata domain (e.g. a tag library, known by its namespace as id). */
public class Model extends Entity
{
  public Model()
  {
    super(MetadataPackage.eINSTANCE.metadataModel);
  }
}
