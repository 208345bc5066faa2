package ch.veltavan.ivy.page.archive.internal;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A {@link PrintWriter} that records everything written to it in a {@link PageContentArchive} before passing it on to
 * the wrapped writer.
 */
class PageContentArchiveWriter extends PrintWriter {
  private PageContentArchive pageContentArchive;

  PageContentArchiveWriter(Writer out, PageContentArchive pageContentArchive) {
    super(out);
    this.pageContentArchive = pageContentArchive;
  }

  @Override
  public void write(char[] c, int off, int len) {
    // Recorded before forwarding, so the archive receives the characters in the order the page
    // writes them.
    pageContentArchive.addPageContent(c, off, len);
    super.write(c, off, len);
  }

  @Override
  public void write(int c) {
    pageContentArchive.addPageContent(c);
    super.write(c);
  }

  @Override
  public void write(String s, int off, int len) {
    pageContentArchive.addPageContent(s, off, len);
    super.write(s, off, len);
  }

  @Override
  public void println() {
    write(System.lineSeparator());
  }

}
