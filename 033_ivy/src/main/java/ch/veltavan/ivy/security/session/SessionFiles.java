/*
 * Keeps one working directory per session at work/security/<context name>/session/<identifier>.
 * pathOf creates that directory on demand, and clean deletes either the whole security tree or a
 * single session's directory. Each IOException is rethrown as a RuntimeException.
 */
package ch.veltavan.ivy.security.session;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.security.ISession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

public class SessionFiles {

  public static Path pathOf(ISession session) {
    // For example, session 42 in context default resolves to work/security/default/session/42.
    var path = root().resolve(session.getSecurityContext().getName()).resolve("session")
            .resolve(String.valueOf(session.getIdentifier()));
    if (!Files.exists(path)) {
      try {
        Files.createDirectories(path);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
    return path;
  }

  public static void clean() {
    try {
      // Deletes the directories of every context and session at once.
      delete(root());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static void clean(ISession session) {
    try {
      // pathOf creates the directory first if it is missing, so the walk always finds it, and it
      // is then deleted.
      delete(pathOf(session));
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private static Path root() {
    return IFileAccess.instance().work().resolve("security");
  }

/**
 * Deletes the given path. If the path is a directory, it will recursively delete all files and subdirectories.
 */
  private static void delete(final Path path) {
    if (!Files.exists(path)) return;

    try (var files = Files.walk(path)) {
      // Reverse order puts children before their parents, so each directory is already empty when
      // it is deleted; toList collects every path before any deletion starts.
      files
              .sorted(Comparator.reverseOrder())
              .toList()
              .forEach(file -> {
                try {
                  Files.delete(file);
                } catch (IOException ex) {
                  throw new RuntimeException(ex);
                }
              });
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
