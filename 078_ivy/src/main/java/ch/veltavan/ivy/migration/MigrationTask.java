package ch.veltavan.ivy.migration;

/**
 * A migration that is executed if the underlying conditions fits.
 */
public interface MigrationTask
{
  /**
   * Plain int values, so a task may return any number between or beyond these. Higher values are
   * sorted earlier in a scenario.
   */
  public static interface MigrationPhase
  {
    /**
     * The final migration of the config (again) to migrate data that restarted nodes have PUSHed into the 
     * config like after the EnableServerProcessTask.
     * Must be the last phase to be executed. 
     */
    int CONFIG = -10000;
    /**
     * Appears if the systemDB did not exist before the migration.
     * The baseline of the database must be persisted into the migrating config.
     */
    int SYSTEMDB = 9000;
    /**
     * Most of the migrations
     */
    int STANDARD = 0;
  }

  /**
   * @return a human readable description of this task
   */
  String getDescription();

  /**
   * @param migration origin and target engine belonging to this migration path 
   * @return true if should be executed
   */
  boolean canRun(MigrationPath migration);

  /**
   * Runs the migration of this task
   * @param engines origin to a target enginy in order to copy / transform the current {@link MigrationEngines} state
   * @param client to enquire questions and show a log 
   * @throws Exception so migrations can be very powerfull..
   */
  void run(MigrationEngines engines, MigrationClient client) throws Exception;

  /**
   * Influences the execution order of a scenario; tasks with a higher priority run first
   * @return priority default = 0
   * @see MigrationTask.MigrationPhase
   */
  default int priority()
  {
    // Tasks that do not override this all share 0 and keep their relative order from the task
    // supplier.
    return MigrationPhase.STANDARD;
  }
}
