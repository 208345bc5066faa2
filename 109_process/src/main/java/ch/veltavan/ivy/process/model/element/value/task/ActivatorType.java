/*
 * Maps each activator kind to a fixed integer id, with a reverse lookup from id to constant.
 */
package ch.veltavan.ivy.process.model.element.value.task;

public enum ActivatorType {
  DELETE_TASK(-1), ROLE(0),
  ROLE_FROM_ATTRIBUTE(2), USER_FROM_ATTRIBUTE(3);

  public final int id;

  private ActivatorType(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public static ActivatorType valueOf(int id) {
    for (ActivatorType activator : ActivatorType.values())
      if (activator.id == id) {
        return activator;
      }
    // An id that no constant carries, such as 1, gives null.
    return null;
  }

}
