/*
 * Immutable trigger description of name, table, event and timing; each get method returns its
 * component.
 */
package ch.veltavan.ivy.persistence.db.info;

public record SystemDbTrigger(String name, String table, String event, String timing) {
  public String getName() {
    return name;
  }

  public String getTable() {
    return table;
  }

  public String getEvent() {
    return event;
  }

  public String getTiming() {
    return timing;
  }
}
