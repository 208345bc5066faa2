/*
 * Two static checks on whether a file has finished being written. canAquireExclusiveLock opens the
 * file for writing and tries a non-blocking lock. isFileGrowing compares its size before and after
 * a one-second pause.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner.standard;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class FileReady
{
  public static boolean canAquireExclusiveLock(Path path)
  {
    boolean canAquireExclusiveLock;
    // tryLock returns null when another program holds the lock. Any exception, such as a missing
    // file or no write access, also counts as not lockable. Both resources close, and the lock is
    // released, before the method returns.
    try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE); FileLock lock = channel.tryLock())
    {
      canAquireExclusiveLock = lock != null;
    }
    catch (Exception ex)
    {
      canAquireExclusiveLock = false;
    }
    return canAquireExclusiveLock;
  }

  public static boolean isFileGrowing(Path file) throws InterruptedException
  {
    try
    {
      long fileLength = Files.size(file);

      // -------------------------------
      // file is not ready if it is growing
      Thread.sleep(1000);
      // -------------------------------

      if (fileLength != Files.size(file))
      {
        return true;
      }

      return false;
    }
    catch (IOException ex)
    {
      // For example, a file deleted between the two size reads surfaces here as an unchecked
      // exception.
      throw new UncheckedIOException(ex);
    }
  }
}
