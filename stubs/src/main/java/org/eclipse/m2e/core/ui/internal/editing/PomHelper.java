// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.ui.internal.editing;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Turns a pom edit into a text change: the pom is parsed into a DOM, the operation edits it, and
 * the change replaces the whole text with the edited document. The text before and after the root
 * element (XML declaration, leading comments) stays as it was.
 */
public final class PomHelper
{
  private static final String BOM = "\uFEFF";

  private PomHelper()
  {
  }

  /**
   * @param pom the pom file
   * @param operation the edit of the pom's DOM
   * @param label the name of the change
   * @param forceSave whether the file is saved after the change is applied (otherwise it keeps its
   *          save state, e.g. unsaved in an open editor)
   * @return the change (empty when the operation changed nothing); not applied yet
   */
  public static TextChange createChange(IFile pom, PomEdits.Operation operation, String label, boolean forceSave) throws CoreException
  {
    String text = read(pom);
    Document document = parse(text, pom);
    String rootAttributes = attributes(document.getDocumentElement());
    operation.process(document);
    String edited = serialize(document, text, rootAttributes.equals(attributes(document.getDocumentElement())));
    TextFileChange change = new TextFileChange(label, pom);
    change.setSaveMode(forceSave ? TextFileChange.FORCE_SAVE : TextFileChange.KEEP_SAVE_STATE);
    change.setTextType("xml");
    if (edited.equals(text))
    {
      change.setEdit(new MultiTextEdit());
    }
    else
    {
      change.setEdit(new ReplaceEdit(0, text.length(), edited));
    }
    return change;
  }

  private static String read(IFile pom) throws CoreException
  {
    try (InputStream in = pom.getContents(true))
    {
      return new String(in.readAllBytes(), pom.getCharset());
    }
    catch (IOException ex)
    {
      throw new CoreException(Status.error("Cannot read " + pom.getFullPath(), ex));
    }
  }

  private static Document parse(String text, IFile pom) throws CoreException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text.startsWith(BOM) ? text.substring(1) : text)));
    }
    catch (ParserConfigurationException | SAXException | IOException ex)
    {
      throw new CoreException(Status.error("Cannot parse " + pom.getFullPath(), ex));
    }
  }

  private static String attributes(Element element)
  {
    StringBuilder attributes = new StringBuilder();
    NamedNodeMap map = element.getAttributes();
    for (int i = 0; i < map.getLength(); i++)
    {
      attributes.append(map.item(i)).append('\n');
    }
    return attributes.toString();
  }

  /**
   * the root element written out, between the original text before and after it; the original
   * start tag of the root (with its line breaks) is kept when its attributes are unchanged
   */
  private static String serialize(Document document, String original, boolean keepRootStartTag) throws CoreException
  {
    Element root = document.getDocumentElement();
    StringWriter out = new StringWriter();
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(root), new StreamResult(out));
    }
    catch (TransformerException ex)
    {
      throw new CoreException(Status.error("Cannot write the pom", ex));
    }
    int start = rootStart(original);
    int end = rootEnd(original, root.getTagName());
    String written = out.toString();
    String originalTag = original.substring(start, startTagEnd(original, start));
    int writtenTagEnd = startTagEnd(written, 0);
    if (keepRootStartTag && originalTag.endsWith("/>") == written.startsWith("/>", writtenTagEnd - 2))
    {
      written = originalTag + written.substring(writtenTagEnd);
    }
    if (end < start)
    {
      return original.substring(0, start) + written;
    }
    return original.substring(0, start) + written + original.substring(end);
  }

  /** the offset just after the '>' that closes the start tag at the offset (quoted values skipped) */
  private static int startTagEnd(String text, int start)
  {
    char quote = 0;
    for (int pos = start; pos < text.length(); pos++)
    {
      char c = text.charAt(pos);
      if (quote != 0)
      {
        quote = c == quote ? 0 : quote;
      }
      else if (c == '"' || c == '\'')
      {
        quote = c;
      }
      else if (c == '>')
      {
        return pos + 1;
      }
    }
    return text.length();
  }

  /** the offset of the root element's start tag: past declaration, processing instructions and comments */
  private static int rootStart(String text)
  {
    int pos = 0;
    while (true)
    {
      while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.startsWith(BOM, pos)))
      {
        pos++;
      }
      if (text.startsWith("<?", pos))
      {
        pos = skipPast(text, pos, "?>");
      }
      else if (text.startsWith("<!--", pos))
      {
        pos = skipPast(text, pos, "-->");
      }
      else
      {
        return pos;
      }
    }
  }

  private static int skipPast(String text, int from, String end)
  {
    int found = text.indexOf(end, from);
    return found < 0 ? text.length() : found + end.length();
  }

  /** the offset just after the root element's end tag, or -1 when there is none (empty element) */
  private static int rootEnd(String text, String tagName)
  {
    int endTag = text.lastIndexOf("</" + tagName);
    if (endTag < 0)
    {
      return -1;
    }
    int close = text.indexOf('>', endTag);
    return close < 0 ? text.length() : close + 1;
  }
}
