package ch.veltavan.ivy.migration;

import ch.veltavan.ivy.migration.input.Quest;

/**
 * Client that is able to answer questions and do a logging of the migration.
 */
public interface MigrationClient
{

  /**
   * @return the migration log
   */
  MigrationLog log();

  /**
   * Asks the client to choose one option for a migration question
   * 
   * @param <T> type of value the question returns
   * @param quest the migration question
   * @return the selected value
   */
  <T> T choose(Quest<T> quest);

  /**
   * Publishes an event to this client
   * 
   * @param event to be published
   */
  void event(MigrationEvent event);

  /**
   * Base type for all public relevant events of a migration client
   */
  interface MigrationEvent {}

}
