/*
 * Static helpers that parse markup fragments and run the CMS expansion transform on elements. A
 * static initializer loads a template document from the classpath and splits it at the "{0}"
 * marker into a prefix and a postfix. It also builds one namespace-aware DocumentBuilder.
 * createDocumentFromString places a fragment between the two parts and parses the result,
 * returning null when that is not well-formed. proceedCmsTransformation clones an element and
 * applies the ExpandCMSOperation transform with the original as source and the clone as target.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.DOMCloneHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.OperationUtil;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.eclipse.jst.pagedesigner.dtmanager.converter.internal.DTTagConverter;
import org.eclipse.jst.pagedesigner.dtmanager.converter.internal.DTTagConverterContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class TransformUtil
{
  private final static String TRANSFORM_DOCUMENT_PATH = "/resources/transformDocument.xhtml";
  private final static Logger LOGGER = Logger.getLogger(TransformUtil.class);
  private static String prefixDocument;
  private static String postfixDocument;
  private static DocumentBuilder builder;

  /**
   * Any failure here is logged and not rethrown, so loading the class still succeeds.
   */
  static
  {
    try
    {
      URL url = TransformUtil.class.getResource(TRANSFORM_DOCUMENT_PATH);
      String transformDoc = IOUtils.toString(url);
      // The text after the first "{0}" becomes the postfix and the text before it the prefix.
      // Without the marker, substringAfter gives an empty postfix and substringBefore gives the
      // whole template as the prefix.
      postfixDocument = StringUtils.substringAfter(transformDoc, "{0}");
      prefixDocument = StringUtils.substringBefore(transformDoc, "{0}");

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      builder = dbf.newDocumentBuilder();
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not initialize TransformUtil", ex);
    }
  }

  private TransformUtil()
  {
    // hide
  }

  public static Document createDocumentFromString(String htmlSource)
  {
    try
    {
      // A parse failure is logged together with the source and turns into null. AttributeValidator
      // relies on this null to detect text that is not well-formed.
      return builder.parse(createDocumentInputSource(htmlSource));
    }
    catch (SAXException | IOException e)
    {
      LOGGER.warn("Failed to parse '" + htmlSource + "':\n\t" + e.getLocalizedMessage());
      return null;
    }
  }

  public static String escapeJSTLStatement(String processingText)
  {
    // Only JSP delimiters are escaped. For example, "<%= x %>" becomes "&lt;%= x %&gt;".
    return processingText.replace("<%", "&lt;%").replace("%>", "%&gt;");
  }

  private static InputSource createDocumentInputSource(String htmlSource)
  {
    // For example, the fragment "a & b" becomes prefix + "a & b" + postfix, and the bare ampersand
    // makes the parse fail.
    String sourceDocument = prefixDocument + htmlSource + postfixDocument;
    StringReader stringReader = new StringReader(sourceDocument);
    return new InputSource(stringReader);
  }

  public static Element proceedCmsTransformation(Element host)
  {
    // The cloner is bound to the host's own document, so the clone belongs to the same document as
    // the host.
    DOMCloneHelper cloner = DOMCloneHelper.newInstance(host.getOwnerDocument());
    Element clonedHost = (Element) cloner.clone(host);

    // No argument strings are passed, and the converter context is built from the original host,
    // not from the clone.
    ITransformOperation transformer = OperationUtil.createTransformOperation(
            "ch.veltavan.ivy.pagedesigner.extensions.ExpandCMSOperation",
            new String[0],
            createConvertContext(host));

    transformer.transform(host, clonedHost);
    return clonedHost;
  }

  public static ITagConverterContext createConvertContext(Element host)
  {
    // Wraps a converter for the given element in a context object that transform operations can be
    // created with.
    DTTagConverter dtTagConverter = new DTTagConverter(host);
    return new DTTagConverterContext(dtTagConverter);
  }
}
