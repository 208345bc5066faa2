/*
 * Checks how PrimeFlex 2 class selectors in a stylesheet are turned into PrimeFlex 3 selectors.
 * Each case writes CSS to a temporary file, converts it with the stylesheet class rules and reads
 * it back.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion.primefaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.file.OtherFile;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrimeFlex2to3ConverterTest {

  @TempDir
  Path tmp;

  @Test
  void stylesheetSelectorOfSecondAlternativeGetsOneDot() {
    // Both rules map to one class each, and each keeps a single leading dot.
    assertEquals(".flex-column { }\n.align-items-center { }\n", convert(".p-dir-col { }\n.p-align-center { }\n"));
  }

  @Test
  void stylesheetSelectorOfResponsiveOrMultipleClassesStaysAClassSelector() {
    // The responsive class gets an escaped colon, md\:col-6. The truncate class becomes three
    // chained class selectors.
    assertEquals(".md\\:col-6 { }\n.overflow-hidden.white-space-nowrap.text-overflow-ellipsis { }\n",
            convert(".p-md-6 { }\n.p-text-truncate { }\n"));
  }

  /**
   * Writes style.css to the temp directory, converts it in place with a silent log and returns the
   * new text.
   */
  private String convert(String css) {
    FileResource file = NioFileSystemProvider.create(tmp).root().file("style.css");
    file.write().string(css);
    new OtherFile(file, new ProjectConversionLog() {
      @Override
      public void info(String log) {}
      @Override
      public void warn(String log) {}
      @Override
      public void error(String log, Throwable error) {}
    }, PrimeFlex2to3Converter.CSS_CLASSES_IN_STYLESHEET).convert();
    return file.read().string();
  }
}
