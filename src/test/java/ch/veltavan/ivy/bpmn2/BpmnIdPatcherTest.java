/*
 * Builds a small dynamic Ecore model. Its node class has an int attribute, two string attributes
 * and a containment list of child nodes. Patching ids with the prefix 1A2B is expected to turn the
 * child's ref value 1A2B-f3 into IVY_1A2B-f3. The child also sets count and name, which are
 * declared before ref.
 */
package ch.veltavan.ivy.bpmn2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

class BpmnIdPatcherTest
{
  @Test
  void patchesAReferenceAfterOtherAttributes()
  {
    EClass node = EcoreFactory.eINSTANCE.createEClass();
    EAttribute count = attribute(node, "count", EcorePackage.Literals.EINT);
    EAttribute name = attribute(node, "name", EcorePackage.Literals.ESTRING);
    EAttribute ref = attribute(node, "ref", EcorePackage.Literals.ESTRING);
    EReference children = EcoreFactory.eINSTANCE.createEReference();
    children.setName("children");
    children.setEType(node);
    children.setContainment(true);
    // An upper bound of -1 makes children a many-valued feature, so eGet returns a list that the
    // child can be added to.
    children.setUpperBound(-1);
    node.getEStructuralFeatures().add(children);
    EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
    pkg.setName("test");
    pkg.setNsURI("urn:test");
    // The class is placed in a named package with a namespace URI before any instance of it is
    // created.
    pkg.getEClassifiers().add(node);

    EObject root = EcoreUtil.create(node);
    EObject child = EcoreUtil.create(node);
    child.eSet(count, 3);
    child.eSet(name, "Task");
    child.eSet(ref, "1A2B-f3");
    @SuppressWarnings("unchecked")
    List<EObject> rootChildren = (List<EObject>) root.eGet(children);
    rootChildren.add(child);

    // The prefix 1A2B matches the start of the child's ref value.
    BpmnIdPatcher.patchInvalidIds("1A2B", root);

    assertEquals("IVY_1A2B-f3", child.eGet(ref));
  }

  /**
   * Creates an attribute with the given name and type and appends it to the owner's features, so
   * declaration order follows call order: count, name, ref.
   */
  private static EAttribute attribute(EClass owner, String name, EClassifier type)
  {
    EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
    attribute.setName(name);
    attribute.setEType(type);
    owner.getEStructuralFeatures().add(attribute);
    return attribute;
  }
}
