/*
 * Collects the operation's parameters that name attributes set to a non-empty value on the source
 * element, builds an Attribute annotation naming each one, and then runs the child operations on
 * the source and current elements. When the source element is null, nothing runs and the current
 * element is returned as is.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.AnnotationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;

/**
 * Builds Attribute annotations for the parameter attributes set on the source element
 * and executes the child operations.
 */
public class SupportedCOTypesOperation extends AbstractTransformOperation {
  /**
   * Per-call state: both fields are reassigned at the start of each transform with a non-null
   * source, and a fresh builder is created each time.
   */
  private AnnotationBuilder fAnnotationBuilder;
  private Element fSrcElement;

  @Override
  public Element transform(Element srcElement, Element curElement) {
    Element resultElement = curElement;
    fSrcElement = srcElement;
    if (fSrcElement != null) {
      fAnnotationBuilder = new AnnotationBuilder();
      List<Attribute> attributeList = buildAttributeAnnotationList();
      if (attributeList.isEmpty()) {
        return executeChildOperations(fSrcElement, resultElement);
      }
      resultElement = executeChildOperations(fSrcElement, resultElement);
    }
    return resultElement;
  }

  private List<Attribute> buildAttributeAnnotationList() {
    List<Attribute> attributes = new ArrayList<Attribute>(0);
    for (String attribute : getParameters()) {
      // Empty parameter names and attributes that are missing or empty on the source are skipped;
      // e.g. parameters ["value", ""] on a source with value="x" yield exactly one annotation.
      if (StringUtils.isNotEmpty(attribute) && StringUtils.isNotEmpty(fSrcElement.getAttribute(attribute))) {
        Attribute attributeAnnotation = buildAttributeAnnotation(attribute);
        attributes.add(attributeAnnotation);
      }
    }
    return attributes;
  }

  private Attribute buildAttributeAnnotation(String attribute) {
    // Each annotation carries the attribute name under the key name.
    return fAnnotationBuilder.withAttribute("name", attribute).build(Attribute.class);
  }
}
