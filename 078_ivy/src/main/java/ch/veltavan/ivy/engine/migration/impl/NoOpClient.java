/*
 * MigrationClient that only records each received event in arrival order so events() can return
 * them later.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.ivy.engine.migration.MigrationClient;
import ch.veltavan.ivy.engine.migration.MigrationEvent;

import java.util.ArrayList;
import java.util.List;

public class NoOpClient implements MigrationClient {

  private final List<MigrationEvent> events = new ArrayList<>();

  @Override
  public void event(MigrationEvent event) {
    this.events.add(event);
  }

  /**
   * Returns the live list, so holders see later events and can modify it.
   */
  public List<MigrationEvent> events() {
    return this.events;
  }

}
