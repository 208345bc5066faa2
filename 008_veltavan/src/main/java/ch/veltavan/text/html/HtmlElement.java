package ch.veltavan.text.html;

import java.io.IOException;

/**
 * A piece of HTML that writes itself.
 */
public interface HtmlElement {

  /**
   * Writes the HTML of this element.
   */
  void store(Appendable out) throws IOException;
}
