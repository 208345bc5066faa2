package ch.veltavan.ivy.engine.cli.command.migrate.engine;

import ch.veltavan.ivy.engine.migration.MigrationClient;
import ch.veltavan.ivy.engine.migration.MigrationEvent;

/**
 * Prints migration events to standard output: progress lines with a >> prefix, the task name when
 * a task starts, the state in brackets on done or failed, a summary on finish, and a dot without a
 * newline for any other state.
 */
class SysOutClient implements MigrationClient {

  @Override
  public void event(MigrationEvent event) {
    switch (event.state()) {
      case PROGRESS -> System.out.println(">> " + event.message());
      case FINISHED -> {
        System.out.println();
        System.out.println("Summary:");
        System.out.println(event.message());
      }
      case STARTED -> {
        System.out.println();
        System.out.println("> Task: " + event.task().name());
      }
      case DONE, FAILED -> {
        System.out.println("[" + event.state() + "]");
      }
      default -> {
        System.out.print(".");
      }
    }
  }
}
