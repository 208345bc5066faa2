/*
 * Pairs a path watch event with its file resolved against the watched directory, and tests the
 * event's kind; DirectoryWatcher builds one per event for the consumer.
 */
package ch.veltavan.ivy.file;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;

public
record IvyWatchEvent(WatchEvent<Path> watchEvent, Path absolutePath)
{

  public boolean isCreateEvent()
  {
    return isEventKind(StandardWatchEventKinds.ENTRY_CREATE);
  }

  public boolean isModifyEvent()
  {
    return isEventKind(StandardWatchEventKinds.ENTRY_MODIFY);
  }

  public boolean isDeleteEvent()
  {
    return isEventKind(StandardWatchEventKinds.ENTRY_DELETE);
  }

  public boolean isEventKind(WatchEvent.Kind<Path> kind)
  {
    // A null kind yields false instead of throwing.
    if (kind != null && kind.equals(watchEvent.kind()))
    {
      return true;
    }
    return false;
  }
}
