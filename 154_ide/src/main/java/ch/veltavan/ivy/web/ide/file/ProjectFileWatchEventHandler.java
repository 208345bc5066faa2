/*
 * Defines a per-file-type reaction: applies filters paths, and handle reacts to the events that
 * pass.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.util.io.watcher.WatchEvent;

public interface ProjectFileWatchEventHandler
{

  boolean applies(String path);

  void handle(IProcessModelVersion pmv, WatchEvent event);

}
