/*
 * Creates two file content objects whose names both start with logo in a file-based cms. It
 * deletes one of them and checks on disk that only its file is gone.
 */
package ch.veltavan.ivy.cm.internal.store.file;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keeps file content objects as files below the cms folder. */
class FileStoreTest
{
  @Test
  void deleteKeepsSiblingWhoseNameStartsWithNameAndUnderscore(@TempDir Path tmp) throws Exception
  {
    Files.createDirectories(tmp.resolve("cms"));
    var cms = new ContentManagementSystemImpl(NioFileSystemProvider.create(tmp).root().folder("cms"), null);
    var logo = cms.root().child().file("/Images/logo", "txt");
    logo.value().get(Locale.ROOT).write().string("logo");
    // The sibling is stored as logo_small.txt in the same folder as logo.txt, so its name begins
    // with the deleted object's name followed by an underscore.
    cms.root().child().file("/Images/logo_small", "txt").value().get(Locale.ROOT).write().string("small");

    logo.delete();

    assertFalse(Files.exists(tmp.resolve("cms/Images/logo.txt")));
    assertTrue(Files.exists(tmp.resolve("cms/Images/logo_small.txt")));
  }
}
