/*
 * Immutable event made of a kind and a full path, with tests and factories for the three standard
 * entry kinds. The tests use equals, so any other kind, such as OVERFLOW, matches none of them.
 */
package ch.veltavan.util.io.watcher;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent.Kind;

public record WatchEvent(Kind<Path> kind, Path path)
{

  public boolean created()
  {
    return StandardWatchEventKinds.ENTRY_CREATE.equals(kind);
  }

  public boolean modified()
  {
    return StandardWatchEventKinds.ENTRY_MODIFY.equals(kind);
  }

  public boolean deleted()
  {
    return StandardWatchEventKinds.ENTRY_DELETE.equals(kind);
  }

  public static WatchEvent created(Path path)
  {
    return new WatchEvent(StandardWatchEventKinds.ENTRY_CREATE, path);
  }

  public static WatchEvent modified(Path path)
  {
    return new WatchEvent(StandardWatchEventKinds.ENTRY_MODIFY, path);
  }
  
  public static WatchEvent deleted(Path path)
  {
    return new WatchEvent(StandardWatchEventKinds.ENTRY_DELETE, path);
  }
}
