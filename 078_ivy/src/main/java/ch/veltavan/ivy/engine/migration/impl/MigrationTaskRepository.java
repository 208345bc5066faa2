/*
 * Assembles the ordered task list for one migration from tasks registered as MigrationTask
 * extensions plus the generated DatabaseMigrationTask steps. A task is kept only when its stage
 * matches and its shouldRun() set contains the current mode. The kept tasks are then ordered in
 * three blocks: preparation, database run and finish.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MigrationTaskRepository {

  private final Map<String, String> conversionProperties;
  private final DatabaseProduct product;
  private final int systemDbVersion;
  private final EngineMigrator.Mode mode;

  public MigrationTaskRepository(DatabaseProduct product,
          int systemDbVersion,
          EngineMigrator.Mode mode,
          Map<String, String> conversionProperties) {
    this.conversionProperties = conversionProperties;
    this.product = product;
    this.systemDbVersion = systemDbVersion;
    this.mode = mode;
  }

  public List<MigrationTask> all() {
    var tasks = loadTasks();

    var preperation = filter(tasks, MigrationTask.Stage.PREPRATION)
            .sorted(Comparator.comparing(MigrationTask::version));

    var databaseUpdate = filter(tasks, MigrationTask.Stage.RUN)
            .filter(task -> task.version() >= systemDbVersion)
            .sorted(Comparator.comparing(MigrationTask::version)
                    .thenComparing(MigrationTask::name));

    // Not sorted: finish tasks keep load order, with extensions ahead of the generated database
    // steps.
    var finish = filter(tasks, MigrationTask.Stage.FINISH);

    return Stream.of(preperation, databaseUpdate, finish)
            .flatMap(s -> s)
            .toList();
  }

  private List<MigrationTask> loadTasks() {
    var ext = IIvyExtensionPointManager.instance().getExtensions(MigrationTask.class);
    var extStream = ext.stream();

    // The generated steps start at systemDbVersion, so they always pass the version filter in
    // all().
    var db = DatabaseMigrationTask.all(product, systemDbVersion, conversionProperties);
    var dbStream = db.stream();

    return Stream.concat(extStream, dbStream).toList();
  }

  private Stream<MigrationTask> filter(List<MigrationTask> tasks,
          MigrationTask.Stage stage) {
    return tasks.stream()
            .filter(task -> task.stage() == stage)
            .filter(task -> task.shouldRun().contains(mode));
  }
}
