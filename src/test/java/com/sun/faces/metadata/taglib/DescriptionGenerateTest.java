/*
 * Runs the taglib description generator in the working directory and checks that it writes a
 * properties file and an XML description of the core tags.
 */
package com.sun.faces.metadata.taglib;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.file.PathUtils;
import org.junit.jupiter.api.Test;

class DescriptionGenerateTest
{
  @Test
  void describesTheTagsOfTheJsfCoreTaglib() throws Exception
  {
    // the tool writes to metadata/generated in the working directory
    Path metadata = Path.of("metadata");
    // Aborts when metadata already exists, since the finally block deletes that whole tree.
    assertFalse(Files.exists(metadata));
    Path generated = Files.createDirectories(metadata.resolve("generated"));
    try
    {
      DescriptionGenerate.main(new String[0]);

      // Lines of the properties output end in CRLF.
      assertTrue(Files.readString(generated.resolve("facelets_jsf_core.properties")).contains("view.display-label=View\r\n"));
      assertTrue(Files.readString(generated.resolve("facelets_jsf_core.xml")).contains("<item id=\"view\">"));
    }
    finally
    {
      PathUtils.deleteDirectory(metadata);
    }
  }
}
