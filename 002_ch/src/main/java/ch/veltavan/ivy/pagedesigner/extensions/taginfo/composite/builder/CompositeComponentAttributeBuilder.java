/*
 * Converts one collected composite attribute description into an EMF facelet taglib attribute
 * object. The static buildFrom wraps a builder around the info and calls createAttribute once.
 * Name, resolved type, an optional method signature, the description and the required flag are
 * copied across, with the description wrapped in its own Description object.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.builder;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.Description;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;

public final class CompositeComponentAttributeBuilder
{
  private final CompositeComponentAttributeInfo fAttributeInfo;

  public static FaceletTaglibTagAttribute buildFrom(CompositeComponentAttributeInfo attributeInfo)
  {
    return new CompositeComponentAttributeBuilder(attributeInfo).createAttribute();
  }

  private CompositeComponentAttributeBuilder(CompositeComponentAttributeInfo attributeInfo)
  {
    fAttributeInfo = attributeInfo;
  }

  public FaceletTaglibTagAttribute createAttribute()
  {
    FaceletTaglibTagAttribute attribute = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTagAttribute();
    attribute.setName(fAttributeInfo.getName());
    attribute.setType(fAttributeInfo.getType());
    // The info returns null here whenever a type was declared or the signature is blank, so the
    // signature is only written for untyped attributes that declare one.
    if (fAttributeInfo.getMethodSignature() != null)
    {
      attribute.setMethodSignature(fAttributeInfo.getMethodSignature());
    }
    appendDescription(attribute, getDescriptionEObject());
    attribute.setRequired(fAttributeInfo.isRequired());
    return attribute;
  }

  private Description getDescriptionEObject()
  {
    Description description = FaceletTaglibFactory.eINSTANCE.createDescription();
    FeatureMap contents = description.getAny();
    // The new Description's any feature map is cleared and then filled with a single XML text
    // entry, so it holds exactly the attribute's description text.
    contents.clear();
    // getDescription never returns null, so an attribute without a shortDescription yields a
    // one-element list holding an empty string.
    contents.set(XMLTypePackage.Literals.XML_TYPE_DOCUMENT_ROOT__TEXT, Arrays.asList(fAttributeInfo.getDescription()));
    return description;
  }

  /**
   * Sets the structural feature with ID 0 to a one-element list holding the description; the
   * target must be a BasicEObjectImpl or the cast throws ClassCastException.
   */
  private void appendDescription(EObject eObject, Description description)
  {
    ((BasicEObjectImpl) eObject).eSet(0, Arrays.asList(description));
  }
}
