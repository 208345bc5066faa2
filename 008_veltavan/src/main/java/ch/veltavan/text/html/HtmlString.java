package ch.veltavan.text.html;

import java.io.IOException;

/**
 * Text that is written into the HTML as it is; escaping is up to whoever builds it.
 */
public class HtmlString implements HtmlElement {

  private final String html;

  public HtmlString(String html) {
    this.html = html;
  }

  @Override
  public void store(Appendable out) throws IOException {
    if (html != null) {
      out.append(html);
    }
  }

  @Override
  public String toString() {
    return html == null ? "" : html;
  }
}
