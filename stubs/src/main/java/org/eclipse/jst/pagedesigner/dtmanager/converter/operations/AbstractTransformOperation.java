// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter.operations;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Base of transform operations: their id, parameters, context and child operations. */
public abstract class AbstractTransformOperation implements ITransformOperation
{
  protected ITagConverterContext tagConverterContext;
  private String[] parameters = new String[0];
  private String transformOperationID;
  private final List<ITransformOperation> childOperations = new ArrayList<>();

  @Override
  public abstract Element transform(Element srcElement, Element curElement);

  @Override
  public void setTagConverterContext(ITagConverterContext tagConverterContext)
  {
    this.tagConverterContext = tagConverterContext;
    for (ITransformOperation child : childOperations)
    {
      child.setTagConverterContext(tagConverterContext);
    }
  }

  @Override
  public void setParameters(String[] parameters)
  {
    this.parameters = parameters == null ? new String[0] : parameters;
  }

  public String[] getParameters()
  {
    return parameters;
  }

  @Override
  public void setTransformOperationID(String id)
  {
    this.transformOperationID = id;
  }

  public String getTransformOperationID()
  {
    return transformOperationID;
  }

  /** runs the child operations in turn, each on the result of the one before */
  protected Element executeChildOperations(Element srcElement, Element curElement)
  {
    Element result = curElement;
    for (ITransformOperation child : childOperations)
    {
      result = child.transform(srcElement, result);
    }
    return result;
  }

  /** creates an element through the context */
  protected Element createElement(String tagName)
  {
    return tagConverterContext == null ? null : tagConverterContext.createElement(tagName);
  }

  /** creates an element and appends it to the parent */
  protected Element appendChildElement(String tagName, Element parentElement)
  {
    Element element = createElement(tagName);
    if (element != null && parentElement != null)
    {
      parentElement.appendChild(element);
    }
    return element;
  }

  /** creates a text node and appends it to the parent */
  protected Text appendChildText(String content, Element parentElement)
  {
    if (tagConverterContext == null)
    {
      return null;
    }
    Text text = tagConverterContext.createText(content);
    if (text != null && parentElement != null)
    {
      parentElement.appendChild(text);
    }
    return text;
  }

  /** the child elements of the element with the given local name (or tag name) */
  protected List<Element> getChildElements(Element srcElement, String tagName)
  {
    List<Element> result = new ArrayList<>();
    if (srcElement == null)
    {
      return result;
    }
    for (Node node = srcElement.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element element)
      {
        String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        if (tagName.equals(name))
        {
          result.add(element);
        }
      }
    }
    return result;
  }
}
