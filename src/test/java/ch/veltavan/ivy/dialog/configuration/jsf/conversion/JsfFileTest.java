/*
 * Runs JsfFile conversions with tag and attribute renames on a temporary XHTML file. The tests
 * check that only exact names change. Each case writes the markup, converts it with a silent log
 * and compares the text read back.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsfFileTest {

  /**
   * Declares the h and p prefixes that the tag names below use.
   */
  private static final String HEAD = "<h:body xmlns:h=\"http://xmlns.jcp.org/jsf/html\" xmlns:p=\"http://primefaces.org/ui\">\n";

  @TempDir
  Path tmp;

  @Test
  void tagRenameKeepsLongerTagNames() throws Exception {
    // Renames p:panel to p:card.
    var refactorings = JsfRefactorings.builder()
            .rename(Tag.tag(TagLibrary.PRIMEFACES, "panel"), Tag.tag(TagLibrary.PRIMEFACES, "card"))
            .toJsfRefactorings();

    String converted = convert(HEAD + "<p:panel><p:panelGrid columns=\"2\"/></p:panel>\n</h:body>", refactorings);

    // p:panelGrid starts with panel but stays unchanged.
    assertEquals(HEAD + "<p:card><p:panelGrid columns=\"2\"/></p:card>\n</h:body>", converted);
  }

  @Test
  void attributeRenameKeepsOtherTagsAndLongerAttributeNames() throws Exception {
    // Renames header to title, but only on p:panel.
    var refactorings = JsfRefactorings.builder()
            .rename(Attribute.attribute(Tag.tag(TagLibrary.PRIMEFACES, "panel"), "header"), "title")
            .toJsfRefactorings();

    String converted = convert(HEAD + "<p:panel data-header=\"a\" header=\"b\"><p:panelGrid header=\"c\"/></p:panel>\n</h:body>", refactorings);

    // data-header and the header of p:panelGrid stay as they were.
    assertEquals(HEAD + "<p:panel data-header=\"a\" title=\"b\"><p:panelGrid header=\"c\"/></p:panel>\n</h:body>", converted);
  }

  /**
   * Writes the markup to view.xhtml in the temp directory, converts it in place and returns the
   * file's new content.
   */
  private String convert(String xhtml, JsfRefactorings refactorings) throws Exception {
    FileResource file = NioFileSystemProvider.create(tmp).root().file("view.xhtml");
    file.write().string(xhtml);
    new JsfFile(file, new ProjectConversionLog() {
      @Override
      public void info(String log) {}
      @Override
      public void warn(String log) {}
      @Override
      public void error(String log, Throwable error) {}
    }, refactorings).convert();
    return file.read().string();
  }
}
