// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal.util;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Builds the EMF package of a stand-in model at run time, so its objects are EObjects that XML resources save. */
public final class DynamicModel
{
  private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
  private final EPackage ePackage = ECORE.createEPackage();
  private final Map<EClass, Supplier<EObject>> classes = new HashMap<>();

  public DynamicModel(String name, String nsPrefix, String nsUri)
  {
    ePackage.setName(name);
    ePackage.setNsPrefix(nsPrefix);
    ePackage.setNsURI(nsUri);
    // copies and loaded objects are made as the Java class of their EClass
    ePackage.setEFactoryInstance(new EFactoryImpl()
    {
      @Override
      public EObject create(EClass eClass)
      {
        return classes.get(eClass).get();
      }
    });
    EPackage.Registry.INSTANCE.put(nsUri, ePackage);
  }

  public EClass eClass(String name, Supplier<EObject> javaClass, EClass... superTypes)
  {
    EClass eClass = ECORE.createEClass();
    eClass.setName(name);
    eClass.getESuperTypes().addAll(List.of(superTypes));
    ePackage.getEClassifiers().add(eClass);
    classes.put(eClass, javaClass);
    return eClass;
  }

  public EAttribute attribute(EClass owner, String name, EDataType type)
  {
    return add(owner, ECORE.createEAttribute(), name, type, false);
  }

  /** a reference that holds its objects (they are saved inside the owner's element) */
  public EReference containment(EClass owner, String name, EClassifier type, boolean many)
  {
    EReference reference = add(owner, ECORE.createEReference(), name, type, many);
    reference.setContainment(true);
    return reference;
  }

  private static <F extends EStructuralFeature> F add(EClass owner, F feature, String name, EClassifier type, boolean many)
  {
    feature.setName(name);
    feature.setEType(type);
    if (many)
    {
      feature.setUpperBound(EStructuralFeature.UNBOUNDED_MULTIPLICITY);
    }
    owner.getEStructuralFeatures().add(feature);
    return feature;
  }
}
