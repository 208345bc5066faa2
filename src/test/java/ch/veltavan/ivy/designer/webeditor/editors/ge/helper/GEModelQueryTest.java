package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/** The first text of an element is searched among all its children, not only the first two. */
class GEModelQueryTest
{
  @Test
  void firstTextIsFoundAfterTwoChildrenWithoutText()
  {
    Document document = DOMHelper.createDocument();
    Element div = document.createElement("div");
    div.appendChild(document.createElement("span"));
    div.appendChild(document.createElement("span"));
    Text text = (Text) div.appendChild(document.createTextNode("third"));

    assertSame(text, GEModelQuery.findFirstText(div));
  }
}
