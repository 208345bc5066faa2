/*
 * Turns a PrimeFaces host element into a visual DOM element for the page designer. An
 * IComponentEncoder renders the component, and the markup is parsed into a node. The constructor
 * copies the host's attributes onto the encoder's component. doConvertRefresh then validates the
 * host and either returns a message element, recording the failure in a flag, or parses the
 * encoded source. In the second case it deep-clones the node into the host document and queues the
 * host's children for conversion into the container the encoder picks. Subclasses override
 * isContainer and copyChildren to change where children land.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant.IPrimefacesConstants;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.PrimefacesElementValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;

import java.lang.annotation.Annotation;

import javax.faces.component.UIComponent;

import org.eclipse.jst.pagedesigner.converter.AbstractTagConverter;
import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DefaultPrimefacesTagConverter extends AbstractTagConverter
{
  private final IComponentEncoder fComponentEncoder;
  /**
   * Set to true when validation fails in doConvertRefresh and never reset, so it stays true on
   * later refreshes of the same converter.
   */
  private boolean fHostElementIsInvalid = false;

  /**
   * setComponentAttributes is overridable and runs inside this constructor, before any subclass
   * field initialisers. An override must not rely on subclass state.
   */
  public DefaultPrimefacesTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host);
    this.fComponentEncoder = componentEncoder;
    setComponentAttributes(host, fComponentEncoder.getComponent());
  }

  @Override
  public boolean isMultiLevel()
  {
    return true;
  }

  @Override
  public boolean isWidget()
  {
    return true;
  }

  @Override
  protected Element doConvertRefresh()
  {
    if (fComponentEncoder == null)
    {
      return null;
    }
    // A non-null result means the host failed a check. The designer then gets a message element
    // instead of the rendered component, and children are not copied.
    ValidationResult validationResult = validateHostElement();
    if (validationResult != null)
    {
      fHostElementIsInvalid = true;
      return generateMessageElement(validationResult);
    }
    return doConvert();
  }

  private ValidationResult validateHostElement()
  {
    UIComponent uiComponent = fComponentEncoder.getComponent();
    return PrimefacesElementValidator.validate(getHostElement(), uiComponent);
  }

  private Element doConvert()
  {
    Element hostElement = getHostElement();

    // JSTL statements in the encoded markup are escaped before it is parsed. A null node means
    // nothing usable was parsed, and no element is produced.
    String encodeSource = TransformUtil.escapeJSTLStatement(fComponentEncoder.getSource());
    Node node = PrimefacesTagConverterHelper.getComponentNodeFromEncodeSource(encodeSource);

    if (node == null)
    {
      return null;
    }
    // The parsed node belongs to another document. Deep-cloning it into the host's owner document
    // lets it be inserted into the designer DOM.
    Element targetNode = (Element) DOMUtil.cloneNodeDeep(hostElement.getOwnerDocument(), node);
    UIComponent component = fComponentEncoder.getComponent();
    // Only components implementing IContentEditableComponent decide contenteditable here. Other
    // components keep whatever the rendered markup has.
    if (component instanceof IContentEditableComponent)
    {
      targetNode.setAttribute("contenteditable",
              String.valueOf(((IContentEditableComponent) component).isContentEditable()));

    }
    // The encoder chooses which element inside the rendered markup receives the converted host
    // children.
    copyChildren(hostElement, fComponentEncoder.getChildrenContainer(targetNode));
    return targetNode;
  }

  private Element generateMessageElement(ValidationResult validationResult)
  {
    Element messageElement = MessageElementFactory.createMessageElement(validationResult, getHostElement());
    setAdditionalAttributes(messageElement, validationResult);
    return messageElement;
  }

  private void setAdditionalAttributes(Element messageElement, ValidationResult validationResult)
  {
    Class<? extends Annotation> annotationClass = validationResult.getAnnotationClass();
    // Only NotEmpty and RequiredChildren failures count as empty. On containers they get the
    // empty-container marker and block styling, while other failures keep the plain message.
    boolean isEmpty = NotEmpty.class == annotationClass || RequiredChildren.class == annotationClass;
    if (isContainer() && isEmpty)
    {
      messageElement.setAttribute(IPrimefacesConstants.ATTR_EMPTY_CONTAINER, Boolean.TRUE.toString());
      adjustBlockStyle(messageElement);
    }
    if (validationResult.getType() != null)
    {
      messageElement.setAttribute(IPrimefacesConstants.ATTR_VALIDATION_RESULT_TYPE, validationResult.getType()
              .name());
    }
  }

  private void adjustBlockStyle(Element messageElement)
  {
    String messageStyle = messageElement.getAttribute("style");
    // Appends the full-width inline-block declarations after any style the message factory already
    // set.
    messageStyle += "width: 100%;display: inline-block;";
    messageElement.setAttribute("style", messageStyle);
  }

  public final boolean isHostElementInvalid()
  {
    return fHostElementIsInvalid;
  }

  protected boolean isContainer()
  {
    return false;
  }

  protected void setComponentAttributes(Element host, UIComponent component)
  {
    ComponentAttributesSetter setter = new ComponentAttributesSetter(host, component);
    setter.process();
  }

  protected void copyChildren(Element src, Element dest)
  {
    Node node = src.getFirstChild();
    // Copied children are appended after the nodes dest already holds. For example, 2 existing
    // nodes give positions 2, 3, ... Nodes rejected by shouldCopy are skipped without using up a
    // position.
    int index = dest.getChildNodes().getLength();
    while (node != null)
    {
      if (fComponentEncoder.shouldCopy(node))
      {
        addChild(node, new ConvertPosition(dest, index++));
      }
      node = node.getNextSibling();
    }
  }

  protected IComponentEncoder getComponentEncoder()
  {
    return fComponentEncoder;
  }
}
