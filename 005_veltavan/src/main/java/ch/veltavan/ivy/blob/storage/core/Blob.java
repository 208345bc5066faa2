/*
 * Wraps one persisted blob record and exposes its fields through read-only accessors, each
 * fetching the current data from the persistent client domain object on every call. The creator,
 * modifier, security context and application are not stored here; they are looked up by their
 * stored ids through repository singletons each time an accessor runs. Equality and hash code
 * depend only on the numeric blob id.
 */
package ch.veltavan.ivy.blob.storage.core;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.blob.storage.core.data.BlobData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;

import java.time.Instant;
import java.util.Objects;

/**
 * Represents a blob in blob storage module.
 *
 */
public class Blob {

	/**
	 * Package-private so that code in the same package, such as BlobService, can change the stored
	 * record through executeDataManipulator.
	 */
	final PersistentClientDomainObject<BlobData> object;

	/**
	 * The returned provider builds a new Blob for each handle it gets, all bound to the given
	 * persistence service.
	 */
	public static IPersistentClientObjectProvider<BlobData, Blob> factory(ISystemDatabasePersistencyService ps) {
		return handle -> new Blob(ps, handle);
	}

	private Blob(ISystemDatabasePersistencyService ps, IPersistentObjectHandle<BlobData> dataHandle) {
		this.object = new PersistentClientDomainObject<>(ps, BlobData.class, dataHandle);
	}

	public long id() {
		return data().getBlobId();
	}

	public String uuid() {
		return data().getUUID();
	}

	private BlobData data() {
		return object.getData();
	}

	/**
	 * name of the blob
	 */
	public String fileName() {
		return data().getFileName();
	}

	/**
	 * legacy file path of the blob
	 */
	public String filePath() {
		return data().getFilePath();
	}

	public String path() {
		return data().getPath();
	}

	/**
	 * Natural language description of the blob
	 */
	public String description() {
		return data().getDescription();
	}

	public IUser creator() {
		// The user is looked up in the blob's own security context, so the security context lookup
		// must succeed first.
		return securityContext().users().findById(data().getCreatorId());
	}

	/**
	 * Last modifier of the blob
	 */
	public IUser modifier() {
		return securityContext().users().findById(data().getModifierId());
	}

	public ISecurityContext securityContext() {
		// Fails with an exception rather than returning null when no security context matches the
		// stored id.
		return ISecurityContextRepository.instance()
				.getById(data().getSecuritySystemId())
				.orElseThrow();
	}

	/**
	 * Related application
	 */
	public IApplication app() {
		// Also throws when no application matches the stored application id.
		return IApplicationRepository.instance().findById(data().getApplicationId()).orElseThrow();
	}

	/**
	 * Size of the file/blob
	 */
	public long size() {
		return data().getSize();
	}

	/**
	 * Creation time of the blob
	 */
	public Instant createdAt() {
		return data().getCreatedAt().toInstant();
	}

	/**
	 * Last modification time of the blob
	 */
	public Instant modifiedAt() {
		return data().getModifiedAt().toInstant();
	}

	@Override
	public String toString() {
		// The "id" label shows the UUID, not the numeric id returned by id().
		return "Blob [id=" + uuid() + ", name=" + fileName() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Comparing exact classes means a subclass instance never equals a Blob, even with the
		// same id.
		if (obj.getClass().equals(this.getClass())) {
			final Blob other = (Blob) obj;
			// Only the id counts, so two Blob objects loaded separately for the same record are
			// equal even if their other fields differ.
			if (other.id() == this.id()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Boxes the long id and hashes it, which keeps the hash consistent with equals.
		return Objects.hashCode(id());
	}
}
