/*
 * Turns one CompositeComponentAttributeInfo into a Facelet taglib tag attribute EMF object. The
 * static buildFrom wraps the info in a short-lived builder and calls createAttribute. That method
 * copies the name, the type, an optional method signature and the required flag, then attaches a
 * Description whose mixed text content holds the info's description. The info's getters already
 * apply defaults for type, signature and description, so the builder only copies what they return.
 */
package ch.veltavan.ivy.dialog.jsf.taglib.builder;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.Description;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;

public final class CompositeComponentAttributeBuilder
{
  private final CompositeComponentAttributeInfo fAttributeInfo;

  /**
   * Builds a composite component attribute from the given info
   */
  public static FaceletTaglibTagAttribute buildFrom(CompositeComponentAttributeInfo attributeInfo)
  {
    return new CompositeComponentAttributeBuilder(attributeInfo).createAttribute();
  }

  private CompositeComponentAttributeBuilder(CompositeComponentAttributeInfo attributeInfo)
  {
    this.fAttributeInfo = attributeInfo;
  }

  public FaceletTaglibTagAttribute createAttribute()
  {
    FaceletTaglibTagAttribute attribute =
        FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTagAttribute();
    attribute.setName(fAttributeInfo.getName());
    attribute.setType(fAttributeInfo.getType());
    // getMethodSignature returns null unless the type is blank and a signature is given, so a
    // signature is set only on attributes typed as MethodExpression, e.g. no type and signature
    // "void save()".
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
    // Clearing the any map before setting the text entry makes that entry the Description's only
    // content.
    contents.clear();
    EStructuralFeature textandcommentfeature = XMLTypePackage.Literals.XML_TYPE_DOCUMENT_ROOT__TEXT;
    // A missing description arrives here as an empty string, so the text entry exists even then.
    contents.set(textandcommentfeature, Arrays.asList(fAttributeInfo.getDescription()));
    return description;
  }

  private void appendDescription(EObject eObject, Description description)
  {
    // Throws ClassCastException if the object does not extend BasicEObjectImpl; eSet by id
    // replaces the whole feature value with a one-element list.
    BasicEObjectImpl basicEObject = (BasicEObjectImpl) eObject;
    // feature id 0 is the descriptions list of the tag attribute
    basicEObject.eSet(0, Arrays.asList(description));
  }

}
