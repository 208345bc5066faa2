package ch.veltavan.ivy.dialog.view.layout.template.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses {@link Document} objects into template XML {@link Element}s.
 *
 * Each template is a <code>/templates/template</code> element, e.g.:
 *
 * <pre>
 * &lt;template name="Grid 2" context="html_new" isjsf2="false" icon="grid2.gif">
 *   &lt;description&gt;&lt;/description>
 *   &lt;content>
 *     &lt;ui:fragment pages:grid="2" id="top">${children}&lt;/ui:fragment>
 *   &lt;/content>
 * &lt;/template></pre>
 *
 * See {@link JsfTemplate.TemplateVars} and {@link JsfTemplate#interpolate(Map)}
 * for how the template children is recursively filled with each component.
 *
 */
class XmlTemplatesParser
{
  /**
   * Compiled once per parser and reused for every document passed to parse.
   */
  private final XPathExpression xpath = templatesExpression("/templates/template");

  List<Element> parse(Document doc)
  {
    return templatesOf(doc, xpath);
  }

  /**
   * Only "template" children of a root "templates" element match; templates nested deeper or under
   * another root are ignored. Order follows the document.
   */
  private static List<Element> templatesOf(Document doc, XPathExpression templatesExpr)
  {
    try
    {
      NodeList nodeList = (NodeList) templatesExpr.evaluate(doc, XPathConstants.NODESET);
      List<Element> templates = new ArrayList<>();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        Node node = nodeList.item(i);
        // The expression selects elements only, so this check just narrows the type.
        if (node instanceof Element element)
        {
          templates.add(element);
        }
      }
      return templates;
    }
    catch (XPathExpressionException ex)
    {
      // Evaluation errors are rethrown unchecked and name the expression.
      throw new RuntimeException("Failed to evaluate xpath " + templatesExpr, ex);
    }
  }

  private static XPathExpression templatesExpression(String expression)
  {
    XPath xPath = XPathFactory.newInstance().newXPath();
    try
    {
      return xPath.compile(expression);
    }
    catch (XPathExpressionException ex)
    {
      // The xpath field is set up with this, so an invalid expression makes constructing the
      // parser fail.
      throw new RuntimeException("Failed to compile xpath expression " + expression, ex);
    }
  }
}
