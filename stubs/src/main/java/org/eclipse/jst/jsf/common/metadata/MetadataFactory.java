// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

/** Makes the objects of the metadata model. */
public class MetadataFactory
{
  public static final MetadataFactory eINSTANCE = new MetadataFactory();

  public Model createModel()
  {
    return new Model();
  }

  public Entity createEntity()
  {
    return new Entity();
  }

  public Trait createTrait()
  {
    return new Trait();
  }
}
