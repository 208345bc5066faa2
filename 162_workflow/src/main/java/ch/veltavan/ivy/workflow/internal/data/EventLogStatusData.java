/*
 * Holds the status of one event log entry, keyed by the event log id passed to PersistentObject,
 * as a last-modification timestamp and an int status code. As with the entry record, setters clone
 * and write one field into the clone, and equals and hashCode combine the superclass result with
 * both fields in the same order.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

import lombok.SneakyThrows;

/**
 * Immutable event log status record; every setter returns a modified copy.
 */
@Cache(value = CacheAllRemoveUnusedAdvisor.class)
public class EventLogStatusData extends PersistentObject {
    private java.util.Date fLastModificationTimestamp;
    /**
     * Primitive, so it can never be null, and any int the constructor or setStatus receives, for
     * example -5, is kept without checks.
     */
    private int fStatus;

    public EventLogStatusData(java.lang.Long eventLogId, java.util.Date lastModificationTimestamp, int status) {
        super(eventLogId);
        this.fLastModificationTimestamp = lastModificationTimestamp;
        this.fStatus = status;
    }

    public java.util.Date getLastModificationTimestamp() {
        return this.fLastModificationTimestamp;
    }

    @SneakyThrows
    public EventLogStatusData setLastModificationTimestamp(java.util.Date lastModificationTimestamp) {
        final EventLogStatusData data = (EventLogStatusData) this.clone();
        data.fLastModificationTimestamp = lastModificationTimestamp;
        return data;
    }

    public int getStatus() {
        return this.fStatus;
    }

    @SneakyThrows
    public EventLogStatusData setStatus(int status) {
        // The new status goes into the clone only, so a caller recording a status change must
        // store the returned object.
        final EventLogStatusData data = (EventLogStatusData) this.clone();
        data.fStatus = status;
        return data;
    }

    public long getEventLogId() {
        // Casts the PersistentObject key to Long and unboxes it, so a null key throws
        // NullPointerException.
        return (java.lang.Long)this.getKey();
    }

    @java.lang.Override()
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof EventLogStatusData) {
            final EventLogStatusData other = (EventLogStatusData) obj;
            return new SqlEqualsBuilder().appendSuper(super.equals(obj))
              .append(this.fLastModificationTimestamp, other.fLastModificationTimestamp)
              .append(this.fStatus, other.fStatus)
              .isEquals();

        }
        return false;
    }

    @java.lang.Override()
    public int hashCode() {
        return new SqlHashCodeBuilder().appendSuper(super.hashCode())
          .append(this.fLastModificationTimestamp)
          .append(this.fStatus)
          .toHashCode();
    }
}
