/*
 * Contract for a discoverable cleanup task with an id, a display name and an action.
 */
package ch.veltavan.ivy.engine.cleanup;

public interface EngineCleaner {

  String id();

  String name();

  void clean();

}
