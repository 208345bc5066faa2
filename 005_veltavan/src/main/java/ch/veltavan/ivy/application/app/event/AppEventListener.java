/*
 * Receives application and project events. Every method does nothing by default, so a listener
 * overrides only the events it needs.
 */
package ch.veltavan.ivy.application.app.event;

public interface AppEventListener {

  default void notify(AppEvents.AppCreatedEvent event) {}

  default void notify(AppEvents.AppChangedEvent event) {}

  default void notify(AppEvents.AppRedeployEvent event) {}

  default void notify(AppEvents.AppDeletedEvent event) {}

  default void notify(AppEvents.ProjectCreatedEvent event) {}

  default void notify(AppEvents.ProjectChangedEvent event) {}

  default void notify(AppEvents.ProjectDeletedEvent event) {}
}
