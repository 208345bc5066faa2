/*
 * Publishes application and project lifecycle events to listeners on this node and to the cluster.
 * The static notify methods first deliver an event to the registered listeners and then send it on
 * the cluster channel, while the public notifyLocal methods deliver only to this node's listeners.
 * Listeners are held in one list reached through the DI-provided singleton, so static register,
 * unregister and notify calls all share it.
 */
package ch.veltavan.ivy.application.app.event;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.project.ProjectKey;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Singleton
public class AppEvents {

  /**
   * Each event record is a ClusterMessage, so it can be sent on the cluster channel as it is.
   */
  public record ProjectDeletedEvent(ProjectKey key, long id) implements ClusterMessage {}

  public record ProjectCreatedEvent(ProjectKey key) implements ClusterMessage {}

  public record ProjectChangedEvent(ProjectKey key) implements ClusterMessage {}

  public record AppRedeployEvent(AppKey key) implements ClusterMessage {}

  public record AppDeletedEvent(AppKey key, long id) implements ClusterMessage {}

  public record AppCreatedEvent(AppKey key) implements ClusterMessage {}

  public record AppChangedEvent(AppKey key) implements ClusterMessage {}

  /**
   * A copy-on-write list, so a listener registered or removed during a notification does not
   * change the set of listeners that notification reaches.
   */
  private volatile List<AppEventListener> listeners = new CopyOnWriteArrayList<>();

  public static void notify(AppCreatedEvent event) {
    // Local delivery runs first. If a listener throws, the exception ends the loop and leaves this
    // method, so the cluster send is skipped.
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void notify(AppRedeployEvent event) {
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void notify(AppChangedEvent event) {
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void notify(AppDeletedEvent event) {
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void notify(ProjectCreatedEvent event) {
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void notify(ProjectDeletedEvent event) {
    instance().notifyLocal(event);
    IClusterManager.instance().getClusterChannel().sendMessage(event);
  }

  public static void register(AppEventListener listener) {
    instance().add(listener);
  }

  public static void unregister(AppEventListener listener) {
    instance().remove(listener);
  }

  private void add(AppEventListener listener) {
    listeners.add(listener);
  }

  private void remove(AppEventListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are called in registration order on the calling thread.
   */
  public void notifyLocal(AppCreatedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public void notifyLocal(AppChangedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public void notifyLocal(AppRedeployEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public void notifyLocal(AppDeletedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public void notifyLocal(ProjectDeletedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public void notifyLocal(ProjectChangedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }
  public void notifyLocal(ProjectCreatedEvent event) {
    listeners.forEach(l -> l.notify(event));
  }

  public static AppEvents instance() {
    return DI.get(AppEvents.class);
  }
}
