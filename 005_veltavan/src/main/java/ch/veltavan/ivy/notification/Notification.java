/*
 * Wraps one persisted notification record and exposes its fields through data(), which most
 * readers call on each access rather than caching values. The security context, project and
 * receivers are not held here but are looked up by the ids stored in the record, through their
 * repositories. Instances come only from factory(), since the constructor is private. Resending
 * and retrying are handed to NotificationManager, and markAsUshered performs a locked
 * check-and-set on the persisted ushered flag inside a transaction.
 */
package ch.veltavan.ivy.notification;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.notification.delivery.NotificationDeliveryRepository;
import ch.veltavan.ivy.notification.impl.NotificationManager;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

public class Notification {
  private final PersistentClientDomainObject<NotificationData> object;

  /**
   * The returned provider binds every handle it is given to the same persistency service ps.
   */
  public static IPersistentClientObjectProvider<NotificationData, Notification> factory(
      ISystemDatabasePersistencyService ps) {
    return (handle) -> new Notification(ps, handle);
  }

  private Notification(ISystemDatabasePersistencyService ps, IPersistentObjectHandle<NotificationData> objectHandle) {
    this.object = new PersistentClientDomainObject<>(ps, NotificationData.class, objectHandle);
  }

  public String uuid() {
    return data().getNotificationId();
  }

  public String kind() {
    return data().getKind();
  }

  /**
   * Receivers are not part of the record; they are found through the reverse receiver relation,
   * keyed by this notification's id.
   */
  public List<ISecurityMember> receivers() {
    return ISecurityMemberRepository.instance().allRelatedTo(NotificationData.NOTIFICATIONRECEIVER_REVERSE, uuid());
  }

  /**
   * orElseThrow raises NoSuchElementException when no security context exists for the stored id.
   */
  public ISecurityContext securityContext() {
    return ISecurityContextRepository.instance().getById(data().getSecuritySystemId()).orElseThrow();
  }

  /**
   * The result is empty when no project id is stored; if findById yields null, Optional.map also
   * produces an empty result.
   */
  public Optional<Project> project() {
    return Optional.ofNullable(data().getProjectId())
      .map(projectId -> ProjectRepository.instance().findById(projectId));
  }

  public Optional<ProjectModel> projectModel() {
    return project().map(Project::model);
  }

  public Instant createdAt() {
    return data().getCreatedAt().toInstant();
  }

  public String payload() {
    return data().getPayload();
  }

  public String template() {
    return data().getTemplate();
  }

  private NotificationData data() {
    return object.getData();
  }

  public NotificationDeliveryRepository deliveries() {
    return NotificationDeliveryRepository.of(this);
  }

  public void reusher() {
    NotificationManager.instance().reusher(this);
  }

  public void retry() {
    NotificationManager.instance().retry(this);
  }

  /**
   * Sets the ushered flag to true, if it isn't yet set.
   *
   * @return true if the flag was successfully set, false if it was already set.
   */
  public boolean markAsUshered() {
    // The data is read through getAndLockData inside one transaction, so the check and the write
    // act as a single step and only one caller can see false and get true back.
    return object.tx().executeAndGet(tx -> {
      var data = object.getAndLockData(tx);
      if (data.getIsUshered()) {
        return false;
      }
      // setIsUshered returns the changed data, which is reassigned and then passed to writeData so
      // the flag is persisted within the same transaction.
      data = data.setIsUshered(true);
      object.writeData(tx, data);
      return true;
    });
  }

  public boolean isUshered() {
    return data().getIsUshered();
  }
}
