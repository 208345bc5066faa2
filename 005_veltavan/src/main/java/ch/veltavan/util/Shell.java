package ch.veltavan.util;

import java.io.IOException;

/**
 * Opens URLs and files with the program the operating system has for them, e.g. a web page in the
 * browser (see {@link ch.veltavan.util.shell.Shell}).
 */
public final class Shell
{
  private Shell()
  {
  }

  /**
   * @throws IOException if the operating system is not supported or the program cannot be started
   */
  public static Process openUrl(String url) throws IOException
  {
    return ch.veltavan.util.shell.Shell.open(url);
  }

  /**
   * @param file the path of the file
   * @throws IOException if the operating system is not supported or the program cannot be started
   */
  public static Process openFile(String file) throws IOException
  {
    return ch.veltavan.util.shell.Shell.open(file);
  }
}
