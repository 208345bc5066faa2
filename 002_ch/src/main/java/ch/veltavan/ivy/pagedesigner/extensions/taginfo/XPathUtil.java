package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * XPath helpers for reading tag library documents.
 */
public final class XPathUtil
{
  private XPathUtil()
  {
  }

  /**
   * Compiles a constant expression; an invalid one is a programming error and fails with an
   * IllegalArgumentException.
   */
  public static XPathExpression compile(String expression)
  {
    try
    {
      return XPathFactory.newInstance().newXPath().compile(expression);
    }
    catch (XPathExpressionException ex)
    {
      throw new IllegalArgumentException("Invalid XPath expression: " + expression, ex);
    }
  }

  /**
   * Returns the trimmed text of the first node the expression selects from the context node, or
   * null when it selects none or cannot be evaluated.
   */
  public static String getTextOfResultNode(Node context, XPathExpression expression)
  {
    try
    {
      Node result = (Node) expression.evaluate(context, XPathConstants.NODE);
      return result == null ? null : result.getTextContent().trim();
    }
    catch (XPathExpressionException ex)
    {
      return null;
    }
  }
}
