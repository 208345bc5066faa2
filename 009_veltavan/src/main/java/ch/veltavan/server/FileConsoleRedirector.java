package ch.veltavan.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Redirects the console (System.out and System.err) into the file logs/console.log below the working
 * directory, e.g. for a server that runs without a console. The file is appended to; if it cannot be
 * opened, the console stays as it is.
 */
class FileConsoleRedirector {
  static final Path CONSOLE_LOG = Path.of("logs", "console.log");

  void redirect() {
    try {
      Path file = CONSOLE_LOG.toAbsolutePath();
      Files.createDirectories(file.getParent());
      PrintStream out = new PrintStream(new FileOutputStream(file.toFile(), true), true, StandardCharsets.UTF_8);
      System.setOut(out);
      System.setErr(out);
    } catch (IOException | SecurityException ex) {
      System.err.println("Could not redirect the console to " + CONSOLE_LOG.toAbsolutePath() + ": " + ex);
    }
  }
}
