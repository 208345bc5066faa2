/*
 * Checks a page element's EL bindings while the page designer transforms it. For the element's tag
 * it looks up which attribute, if any, carries a CMS, data class or logic binding, and builds a
 * Binding annotation for each one found. All found bindings are then validated together by one
 * CorrectBindingValidator. A validation result replaces the element with a message element;
 * otherwise the child operations run as usual.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.validation;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.AnnotationBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.CorrectBindingValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.LogicValidator;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class CheckCorrectBindingOperation extends AbstractTransformOperation {

  @Override
  public Element transform(Element host, Element current) {

    // Each lookup is keyed by the element's tag and returns null when its mapping has no entry for
    // that tag, so any of these three may be null.
    Binding cmsBinding = getAnnotation(BindingUtil.CMS_MAPPING, host, CMSValidator.class);
    Binding attrBinding = getAnnotation(BindingUtil.DATA_CLASS_MAPPING, host, DataClassValidator.class);
    Binding logicBinding = getAnnotation(BindingUtil.LOGIC_MAPPING, host, LogicValidator.class);

    // Nulls are dropped so the validator only sees bindings that apply; e.g. when only the data
    // class mapping has an entry for the tag, the array holds one Binding.
    Binding[] bindings = Arrays.asList(cmsBinding, attrBinding, logicBinding).stream()
        .filter(item -> item != null)
        .toArray(size -> new Binding[size]);

    // When no mapping applies to the tag, validation is skipped entirely and control falls through
    // to the child operations.
    if (bindings.length > 0) {
      CorrectBindingValidator validator = createValidator(bindings);
      ValidationResult validationResult = validator.validate(host);
      // A null result means the bindings passed; a non-null result short-circuits, so the child
      // operations are not executed and the message element is returned in place of the host.
      if (validationResult != null) {
        return MessageElementFactory.createMessageElement(validationResult, host);
      }
    }

    return executeChildOperations(host, current);

  }

  /**
   * Builds a CorrectBinding annotation instance at runtime whose "bindings" attribute holds the
   * given array, and hands it to the validator as its configuration.
   */
  private CorrectBindingValidator createValidator(Binding[] bindings) {
    AnnotationBuilder builder = new AnnotationBuilder();
    builder.withAttribute("bindings", bindings);
    return new CorrectBindingValidator(builder.build(CorrectBinding.class));
  }

  private Binding getAnnotation(Map<String, String> attributeMapping, Element srcElement, Class<?> resolver) {
    // The key has the form "namespaceURI:localName", e.g. namespace N and local name "inputText"
    // give "N:inputText"; an element without a namespace yields "null:inputText" through
    // String.format.
    String entryKey = String.format("%s:%s", srcElement.getNamespaceURI(), srcElement.getLocalName());

    String bindingAttribute = attributeMapping.get(entryKey);

    // The mapped value names the tag attribute that holds the binding; the resolver class becomes
    // the annotation's validatorClass.
    if (bindingAttribute != null) {
      AnnotationBuilder builder = new AnnotationBuilder();
      builder.withAttribute("attribute", bindingAttribute);
      builder.withAttribute("validatorClass", resolver);
      return builder.build(Binding.class);
    }
    return null;
  }


}
