// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

/** Makes the objects of the facelet tag library model. */
public class FaceletTaglibFactory
{
  public static final FaceletTaglibFactory eINSTANCE = new FaceletTaglibFactory();

  public FaceletTaglib createFaceletTaglib()
  {
    return new FaceletTaglib();
  }

  public FaceletTaglibTag createFaceletTaglibTag()
  {
    return new FaceletTaglibTag();
  }

  public FaceletTaglibTagAttribute createFaceletTaglibTagAttribute()
  {
    return new FaceletTaglibTagAttribute();
  }

  public Description createDescription()
  {
    return new Description();
  }

  public IdentifiableStringValue createIdentifiableStringValue()
  {
    return new IdentifiableStringValue();
  }
}
