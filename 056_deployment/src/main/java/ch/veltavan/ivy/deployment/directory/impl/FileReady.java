/*
 * Static probes that tell whether a file is still being written: one tries to take an exclusive
 * write lock, the other checks that the size stays the same over one second.
 */
package ch.veltavan.ivy.deployment.directory.impl;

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
    // A non-blocking lock attempt; any failure, such as a missing file, no write access or a lock
    // held elsewhere, gives false, and the lock is released when the channel closes.
    try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE); FileLock lock = channel.tryLock())
    {
      return lock != null;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  public static boolean isFileGrowing(Path file) throws InterruptedException
  {
    long fileLength;
    try
    {
      fileLength = Files.size(file);
      // Blocks the caller for one second; e.g. 1000 bytes before and 1500 after means the file is
      // still growing. A vanished file surfaces as UncheckedIOException.
      Thread.sleep(1000);
      if (fileLength != Files.size(file))
      {
        return true;
      }
      return false;
    }
    catch(IOException ex)
    {
      throw new UncheckedIOException(ex);
    }

  }
}
