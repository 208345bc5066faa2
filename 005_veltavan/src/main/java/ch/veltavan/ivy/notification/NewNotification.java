package ch.veltavan.ivy.notification;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * Data of a {@link Notification} to create.
 */
public record NewNotification(String kind, Object payload, Collection<ISecurityMember> receivers, Optional<Project> project, String template) {

    /**
     * Builder for {@link Notification}s.
     * 
     * @return the notification builder
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Creates a new notification based on this one but with {@code newTemplate} as its new template.
     * 
     * @param newTemplate the template to use in the new notification
     * @return the new notification
     */
    public NewNotification template(String newTemplate) {
        // The new record shares this record's receivers collection; it is not copied.
        return new NewNotification(this.kind, this.payload, this.receivers, this.project, newTemplate);
    }

    /**
     * Builder for {@link Notification}.
     */
    public static final class Builder {
        /**
         * kind, template and payload stay null unless set. toNewNotification does not check them.
         */
        private String kind;
        private String template;
        private Object payload;
        /**
         * Being a set, a receiver added twice is kept once, by its equals and hashCode. Insertion
         * order is not kept.
         */
        private final Collection<ISecurityMember> receivers = new HashSet<>();
        /**
         * Starts empty, not null, so the built record's project is never null.
         */
        private Optional<Project> project = Optional.empty();

        /**
         * Sets the notification kind setting.
         *
         * @param kind the notification kind
         * @return the builder
         */
        public Builder kind(String kind) {
            API.checkParameterNotNull(kind, "kind");
            this.kind = kind;
            return this;
        }

        /**
         * Sets the custom payload setting.
         * <p>
         * The {@code payload} field contains the notification data.
         *
         * @param payload the payload to use when sending notifications
         * @return the builder
         */
        public Builder payload(Object payload) {
            // Null is accepted, unlike kind.
            this.payload = payload;
            return this;
        }

        /**
         * Adds {@code receiver} as a receiver of this notification.
         *
         * @param receiver as a receiver to add
         * @return the builder
         * @throws IllegalArgumentException if receiver is the SYSTEM user
         */
        public Builder receiver(ISecurityMember receiver) {
            API.checkParameterNotNull(receiver, "receiver");
            // Rejects only an IUser named exactly "SYSTEM" (case-sensitive). Roles and other
            // members are never rejected.
            checkNotSystemUser(receiver);
            this.receivers.add(receiver);
            return this;
        }

        /**
         * Adds {@code receivers} as receivers of this notification, in addition to any already-added receiver.
         *
         * <p>This method does not store a reference to {@code receivers} to work with, so changes to {@code receivers} after this call, will have
         * no effect.
         *
         * @param receivers as receivers to add
         * @return the builder
         * @throws IllegalArgumentException if a receiver is the SYSTEM user
         */
        public Builder receivers(Collection<ISecurityMember> receivers) {
            API.checkParameterNotNull(receivers, "receivers");
            // Every receiver is checked before any is added, so a rejected collection leaves the
            // builder unchanged.
            checkNotSystemUser(receivers);
            this.receivers.addAll(receivers);
            return this;
        }

        /**
         * Adds {@code receivers} as receivers of this notification, in addition to any already-added receiver.
         *
         * @param receivers as receivers to add
         * @return the builder
         * @throws IllegalArgumentException if a receiver is the SYSTEM user
         */
        public Builder receivers(ISecurityMember... receivers) {
            API.checkParameterNotNull(receivers, "receivers");
            // List.of throws NullPointerException on a null element, before the per-receiver check
            // runs.
            return receivers(List.of(receivers));
        }

        /**
         * Sets the project to associate with this notification.
         * <p>
         * By default, no project is associated with this notification.
         *
         * @param project the project to associate with this notification
         * @return the builder
         */
        public Builder project(Project project) {
            API.checkParameterNotNull(project, "project");
            // Calling this again replaces the earlier project.
            this.project = Optional.of(project);
            return this;
        }

        /**
         * Explicitly sets the template to use for this notification.
         * <p>
         * By default, no template is set.
         *
         * @param template the template to use
         * @return the builder
         */
        public Builder template(String template) {
            // Null clears a previously set template.
            this.template = template;
            return this;
        }

        /**
         * The built notification.
         *
         * @return the built notification
         */
        public NewNotification toNewNotification() {
            // The record gets the builder's own set, not a copy, so receivers added later appear
            // in it as well.
            return new NewNotification(this.kind, this.payload, this.receivers, this.project, this.template);
        }

        private void checkNotSystemUser(ISecurityMember receiver) {
            if (receiver instanceof IUser user && "SYSTEM".equals(user.getName())) {
                throw new IllegalArgumentException("Cannot send notification to SYSTEM user.");
            }
        }

        private void checkNotSystemUser(Collection<ISecurityMember> receivers) {
            for (var receiver : receivers) {
                // A null element is rejected with the parameter name "receiver".
                API.checkParameterNotNull(receiver, "receiver");
                checkNotSystemUser(receiver);
            }
        }
    }
}
