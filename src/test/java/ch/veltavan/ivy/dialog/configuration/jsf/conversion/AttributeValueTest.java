/*
 * Checks how AttributeValue finds the exact range of one attribute's value inside a tag. Ranges
 * are absolute in the file, so the tag's start offset is added to each position.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.project.conversion.file.FileContent.Range;

import org.junit.jupiter.api.Test;

class AttributeValueTest {

  @Test
  void attributeWhoseNameEndsWithSearchedNameIsSkipped() {
    String tag = "<div data-class=\"p-col\" class=\"p-col\">";

    // The tag starts at 100, so every position in the result is shifted by 100.
    AttributeValue value = AttributeValue.parse(tag, new Range(100, 100 + tag.length()), "class", "p-col");

    // The value must be found after " class=", not inside data-class.
    int start = tag.indexOf(" class=\"") + " class=\"".length();
    assertEquals(new Range(100 + start, 100 + start + "p-col".length()), value.range());
  }

  @Test
  void rawValueOfOtherLengthIsNoMatch() {
    // Each tag has pt:style before the real style, with a raw value of length 1 or 3, while the
    // style value is 2 long.
    String shorter = "<h:x pt:style=\"a\" style=\"ab\">";
    String longer = "<h:x pt:style=\"abc\" style=\"ab\">";

    AttributeValue afterShorter = AttributeValue.parse(shorter, new Range(0, shorter.length()), "style", "ab");
    AttributeValue afterLonger = AttributeValue.parse(longer, new Range(0, longer.length()), "style", "ab");

    // lastIndexOf finds the "ab" of style, even where "abc" also contains "ab".
    assertEquals(shorter.lastIndexOf("ab"), afterShorter.range().startPosition());
    assertEquals(longer.lastIndexOf("ab"), afterLonger.range().startPosition());
  }
}
