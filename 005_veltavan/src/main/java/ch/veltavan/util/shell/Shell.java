/*
 * Opens a target with the desktop's default handler, using a platform implementation chosen once
 * at class load: cmd start on Windows, open on macOS, xdg-open on Linux. Each call starts a new
 * process and returns it without waiting.
 */
package ch.veltavan.util.shell;

import ch.veltavan.io.TemporaryFile;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;

public abstract class Shell {

  private static ShellImpl shell;

  static {
    if (SystemUtils.IS_OS_WINDOWS) {
      shell = new WinShell();
    } else if (SystemUtils.IS_OS_MAC) {
      shell = new MacShell();
    } else if (SystemUtils.IS_OS_LINUX) {
      shell = new LinuxShell();
    }
  }

  public static Process open(String thing) throws IOException {
    // The field stays null on any OS other than the three tested, and there every call fails.
    if (shell == null) {
      throw new IOException("No shell support for this OS");
    }
    return shell.open(thing);
  }

  private static abstract class ShellImpl {
    abstract Process open(String thing) throws IOException;
  }

  private static class MacShell extends ShellImpl {
    @Override
    Process open(String thing) throws IOException {
      return Runtime.getRuntime().exec(new String[] { "open", thing });
    }
  }

  private static class LinuxShell extends ShellImpl {
    private static File tempFile;

    @Override
    Process open(String thing) throws IOException {
      // collect the output in a temp file
      return new ProcessBuilder("xdg-open", thing)
          .redirectOutput(ProcessBuilder.Redirect.appendTo(getTempFile()))
          .start();
    }

    private static File getTempFile() throws IOException {
      // The file is created on first use and reused afterwards, so the output of every xdg-open
      // run is appended to the same file.
      if (tempFile == null) {
        tempFile = TemporaryFile.create()
            .prefix(Shell.class.getName())
            .suffix(".out")
            .deleteOnExit()
            .toFile();
      }
      return tempFile;
    }
  }

  private static class WinShell extends ShellImpl {

    @Override
    Process open(String thing) throws IOException {
      // escape '&' for cmd unless already escaped
      String cmd2 = thing;
      if (cmd2 != null) {
        // If the string already contains ^& anywhere, no & is escaped, so 'a^&b&c' passes through
        // unchanged while 'a&b' becomes 'a^&b'.
        if (cmd2.indexOf("&") > -1) {
          if (cmd2.indexOf("^&") == -1) {
            cmd2 = cmd2.replace("&", "^&");
          };
        };
      };
      // start treats its first quoted argument as the window title; this title contains spaces, so
      // it is passed quoted and the target is not taken as the title.
      return Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", "Open document with default application",
          "/normal", cmd2 });
    }
  }
}
