/*
 * Returns all migration tasks registered as extensions, using the extension manager's silent
 * lookup.
 */
package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.migration.MigrationTask;

import java.util.List;

public class MigrationTaskLoader
{
  public static List<MigrationTask> allTasks()
  {
    return IIvyExtensionPointManager.instance().getExtensionsSilent(MigrationTask.class);
  }
}
