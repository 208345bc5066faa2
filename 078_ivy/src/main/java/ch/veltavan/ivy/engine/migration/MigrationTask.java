/*
 * Defines one migration step that runs against a MigrationContext. By default a task runs in the
 * RUN stage, in both modes, with version -1.
 */
package ch.veltavan.ivy.engine.migration;

import java.util.List;

public interface MigrationTask {

  public static enum Stage {
    PREPRATION,
    RUN,
    FINISH;
  }

  default String id() {
    // Example: name "CopyConfig" with the default version gives the id "CopyConfig-1".
    return name()+version();
  }

  String name();

  String description();

  default String script() {
    return null;
  }

  void run(MigrationContext ctx);

  default Stage stage() {
    return Stage.RUN;
  }

  default int version() {
    return -1;
  }

  default List<EngineMigrator.Mode> shouldRun() {
    return List.of(EngineMigrator.Mode.IN_PLACE, EngineMigrator.Mode.STANDARD);
  }

}
