/*
 * Writes XHTML strings to a temporary file, parses them with the JDK based parser and cuts each
 * element's tag range out of the source string. Each cut must be exactly the element name. The two
 * cases have non-element markup before the checked element: an XML declaration before the root,
 * and a CDATA section holding a less-than sign before a sibling.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.util.io.resource.nio.NioPathFileSystem;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Source ranges of the elements that the SAX based parser finds in an XHTML file. */
class JdkXmlDocumentParserTest
{
  @TempDir
  Path dir;

  @Test
  void rootElementAfterXmlDeclaration()
  {
    var xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><body/></html>";
    // The declaration is 38 characters plus a newline, so html spans offsets 40 to 44.
    var root = parse(xhtml).documentElement();
    assertEquals("html", nameAt(xhtml, root));
    assertEquals("body", nameAt(xhtml, (XmlElement) root.children().get(0)));
  }

  @Test
  void elementAfterCdataSection()
  {
    var xhtml = "<html><script><![CDATA[ if (a < b) {} ]]></script><p/></html>";
    // Index 1 because script is child 0; p sits at offsets 51 to 52 of this string.
    var p = (XmlElement) parse(xhtml).documentElement().children().get(1);
    assertEquals("p", nameAt(xhtml, p));
  }

  private XmlDocument parse(String xhtml)
  {
    // Uses the project's file abstraction rooted at the temp dir, so the parser reads a real file.
    var file = new NioPathFileSystem(dir).root().file("page.xhtml");
    file.write().string(xhtml);
    return new JdkXmlDocumentParser().parse(file);
  }

  private static String nameAt(String xhtml, XmlElement element)
  {
    // substring treats the end as exclusive, so the range must cover just the name characters.
    return xhtml.substring(element.tagRange().start(), element.tagRange().end());
  }
}
