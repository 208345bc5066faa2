/*
 * Renders a select component as an HTML table of labelled inputs for the design view. The source
 * element is stored in a field first because the layout, disabled, readonly and placeholder
 * helpers read it from there. A table is then built, each selectItem child becomes a label holding
 * an input plus its text, and each label is placed in its own cell. With pageDirection layout
 * every item gets its own row; otherwise all items share one row. Subclasses only choose the input
 * type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.utils.OperationUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.TransformOperationFactory;
import org.w3c.dom.Element;

public abstract class AbstractTableBasedSelectOperation extends AbstractTransformOperation
{
  private static final String ATTR_VALUE_PAGE_DIRECTION = "pageDirection";
  private static final String NO_LABEL = "No label";
  /**
   * Assigned at the start of each transform; the private helpers that read it must only run after
   * that assignment.
   */
  private Element fSourceElement;

  @SuppressWarnings("unused")
  public Element transform(Element srcElement, Element curElement)
  {
    fSourceElement = srcElement;
    Element tableElement = createTableElement(srcElement);
    Element itemContainer = createItemContainerElement(tableElement);

    // Only selectItem tags produce inputs; selectItems tags are not expanded here and only change
    // the placeholder message.
    List<?> selectItemList = getChildElements(srcElement, "selectItem");
    if (selectItemList.size() > 0)
    {
      Iterator<?> selectItemIterator = selectItemList.iterator();
      while (selectItemIterator.hasNext())
      {
        Element selectionElement = createSelectionElement((Element) selectItemIterator.next());
        appendItemToContainer(itemContainer, selectionElement);
      }
    }
    else
    {
      // With no selectItem children the table still gets one cell, holding a grey message span.
      appendItemToContainer(itemContainer, createMessageSpanNoSelectItem());
    }
    return tableElement;
  }

  private Element createSelectionElement(Element selectItem)
  {
    Element labelElement = createSelectionLabel(selectItem);
    createInputForLabel(selectItem, labelElement);
    return labelElement;
  }

  private Element createTableElement(Element srcElement)
  {
    Element tableElement = createElement("table");
    copyAttribute(srcElement, tableElement, "id");
    copyAttribute(srcElement, tableElement, "styleClass");
    copyAttribute(srcElement, tableElement, "style");
    copyAttribute(srcElement, tableElement, "border");
    // Runs after the copies so the copied styleClass is renamed to class on the table; e.g.
    // styleClass="x" ends up as class="x".
    OperationUtil.createTransformOperation(TransformOperationFactory.OP_RenameAttributeOperation, new String[] {
            "styleClass", "class" }, tagConverterContext).transform(srcElement, tableElement);
    return tableElement;
  }

  private Element createItemContainerElement(Element tableElement)
  {
    // In vertical layout each item later adds its own tr directly to the table, so the table
    // itself is the container; otherwise one shared tr is created here and each item adds a td to
    // it.
    if (isVerticalLayout())
    {
      return tableElement;
    }
    return appendChildElement("tr", tableElement);
  }

  private Element createSelectionLabel(Element selectItem)
  {
    Element labelElement = createElement("label");
    String labelAttr = getSelectItemLabelAttribute(selectItem);
    // The label text comes from that attribute through the escape-aware attribute-to-text
    // operation, which can also expand CMS expressions and turn markup in the text into elements.
    if (labelAttr != null)
    {
      OperationUtil
              .createTransformOperation(
                      "ch.veltavan.ivy.pagedesigner.extensions.ConvertAttributeToTextSupportEscapeOperation",
                      new String[] { labelAttr }, tagConverterContext).transform(selectItem, labelElement);
    }
    else
    {
      // An item with none of the candidate attributes shows a fixed placeholder text.
      appendChildText(NO_LABEL, labelElement);
    }
    return labelElement;
  }

  private void createInputForLabel(Element selectItem, Element labelElement)
  {
    Element inputElement = createElement("input");
    inputElement.setAttribute("type", getInputType());
    // An input is disabled if either the whole component or the item itself has disabled="true",
    // compared case-insensitively; readonly comes only from the component.
    if (isDisabled() || Boolean.TRUE.toString().equalsIgnoreCase(selectItem.getAttribute("disabled")))
    {
      inputElement.setAttribute("disabled", "disabled");
    }
    if (isReadOnly())
    {
      inputElement.setAttribute("readonly", "readonly");
    }
    copyAttribute(selectItem, inputElement, "id");
    copyAttribute(selectItem, inputElement, "value");
    copyAttribute(selectItem, inputElement, "checked");
    // The input goes before the label's existing content so it renders to the left of the text; on
    // an empty label insertBefore with a null reference simply appends it.
    labelElement.insertBefore(inputElement, labelElement.getFirstChild());
  }

  private void appendItemToContainer(Element itemContainer, Element element)
  {
    if (isVerticalLayout())
    {
      Element trElement = appendChildElement("tr", itemContainer);
      Element tdElement = appendChildElement("td", trElement);
      tdElement.appendChild(element);
    }
    else
    {
      Element tdElement = appendChildElement("td", itemContainer);
      tdElement.appendChild(element);
    }
  }

  private String getSelectItemLabelAttribute(Element selectItem)
  {
    // Priority order: an item with both value and itemValue uses value. Presence is checked, not
    // content, so an empty itemLabel still wins.
    String[] labelAttrs = new String[]
    { "itemLabel", "value", "itemDescription", "itemValue" };
    for (String attrName : labelAttrs)
    {
      if (selectItem.hasAttribute(attrName))
      {
        return attrName;
      }
    }
    return null;
  }

  private Element createMessageSpanNoSelectItem()
  {
    Element spanElement = createElement("span");
    spanElement
            .setAttribute(
                    "style",
                    "text-align:left;font-family:Arial;font-size:14px;font-weight:200;margin:0px !important;line-height:16px;padding:2px 4px!important; color:silver;");
    // The message depends on whether dynamic selectItems children exist, since those cannot be
    // evaluated at design time.
    List<?> selectItemsList = getChildElements(fSourceElement, "selectItems");
    if (selectItemsList.size() > 0)
    {
      appendChildText("Child selectItems tag(s) cannot be resolved at design-time", spanElement);
    }
    else
    {
      appendChildText("Add child selectItem or selectItems tags", spanElement);
    }
    return spanElement;
  }

  /**
   * Supplies the type attribute for every generated input.
   */
  abstract protected String getInputType();

  private void copyAttribute(Element srcElement, Element desElement, String attrName)
  {
    OperationUtil.createTransformOperation(TransformOperationFactory.OP_CopyAttributeOperation,
            new String[] { attrName }, tagConverterContext).transform(srcElement, desElement);
  }
  
  private boolean isVerticalLayout()
  {
    // A missing layout attribute gives an empty string, so it and any value other than
    // pageDirection select the horizontal single-row form.
    return ATTR_VALUE_PAGE_DIRECTION.equalsIgnoreCase(fSourceElement.getAttribute("layout"));
  }

  private boolean isDisabled()
  {
    return Boolean.TRUE.toString().equalsIgnoreCase(fSourceElement.getAttribute("disabled"));
  }
  
  private boolean isReadOnly()
  {
    return Boolean.TRUE.toString().equalsIgnoreCase(fSourceElement.getAttribute("readonly"));
  }
}
