/*
 * Tests the script File type against a stub object environment whose persistent and temporary file
 * areas are dir/files and dir/temp inside a JUnit temporary directory. The stub is pushed before
 * each test and popped after it, so every File made in a test resolves against these areas, as the
 * expected paths show. The cases cover moving a directory tree, renaming a temporary file, and a
 * relative path that escapes into a sibling directory.
 */
package ch.veltavan.ivy.scripting.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files of the script objects, in the persistent and the temporary file area of an application. */
class FileTest
{
  /**
   * JUnit injects a new temporary directory for each test.
   */
  @TempDir
  Path dir;

  @BeforeEach
  void pushFileAreas()
  {
    // Must stay paired with the pop after each test, or the next test would still see this
    // environment.
    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(new IIvyScriptObjectEnvironment()
    {
      @Override
      public String format(String format, Object value)
      {
        // Formatting is not under test, so the value is returned as plain text.
        return String.valueOf(value);
      }

      @Override
      public java.io.File getFileArea()
      {
        return dir.resolve("files").toFile();
      }

      @Override
      public java.io.File getTempFileArea()
      {
        return dir.resolve("temp").toFile();
      }

      @Override
      public String getApplicationName()
      {
        return "app";
      }
    });
  }

  @AfterEach
  void popFileAreas()
  {
    IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
  }

  @Test
  void movingADirectoryKeepsItsContent() throws Exception
  {
    // A nested directory holding a file, so the move has to carry the whole tree and not only the
    // top level.
    Path source = dir.resolve("files/reports/2024");
    Files.createDirectories(source);
    Files.writeString(source.resolve("march.txt"), "march");

    File moved = new File("reports").move(new File("archive"), false);

    assertEquals("archive", moved.getPath());
    // reports/2024/march.txt ends up at archive/2024/march.txt, and the source directory no longer
    // exists.
    assertEquals("march", Files.readString(dir.resolve("files/archive/2024/march.txt")));
    assertFalse(Files.exists(dir.resolve("files/reports")));
  }

  @Test
  void renamingATemporaryFileKeepsItTemporary() throws Exception
  {
    // The second argument true makes the file temporary, so it lives under the temp area, as the
    // later path check shows.
    File upload = new File("upload/scan.pdf", true);
    // Parent directories must exist before createNewFile can succeed.
    upload.getJavaFile().getParentFile().mkdirs();
    assertTrue(upload.createNewFile());

    // Only the name changes: the renamed file stays in upload under the temp area and keeps its
    // temporary flag.
    File renamed = upload.rename("invoice.pdf", false);

    assertTrue(renamed.isTemporary());
    assertTrue(Files.exists(dir.resolve("temp/upload/invoice.pdf")));
  }

  @Test
  void aSiblingDirectoryWithTheSameNamePrefixIsOutsideTheFileArea() throws Exception
  {
    Files.createDirectories(dir.resolve("files"));
    Files.createDirectories(dir.resolve("files2"));

    // Compared as text, the path of files2 starts with the path of files, so only a check on whole
    // path segments tells them apart. The constructor must throw IOException for this path.
    assertThrows(IOException.class, () -> new File("../files2/secret.txt"));
  }
}
