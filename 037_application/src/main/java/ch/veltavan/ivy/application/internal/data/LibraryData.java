/*
 * Holds one cached library record as a child of an application. It stores the id of its process
 * model version and the id, version, provider, name and description strings. The annotations tie
 * this cache to ApplicationData as the parent and to ProcessModelVersionData through
 * processModelVersionId. The nested checker decides whether a record refers to a given foreign
 * key. As with the other data records, setters clone, change one field and return the copy.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public final class LibraryData extends PersistentChildObject {

	/**
	 * ProcessModelVersionIdReferenceChecker compares a foreign key against this field.
	 */
	@OnDeleteForeignInvalidateThisCache(value = "ProcessModelVersionData", referenceChecker = ProcessModelVersionIdReferenceChecker.class)
	private long processModelVersionId;
	private String id;
	private String version;
	private String provider;
	private String name;
	private String description;

	public LibraryData(Long libraryId, long applicationId, long processModelVersionId, String id, String version, String provider, String name, String description) {
		// The library id becomes the superclass key and the application id becomes its parent key.
		super(libraryId, applicationId);
		this.processModelVersionId = processModelVersionId;
		this.id = id;
		this.version = version;
		this.provider = provider;
		this.name = name;
		this.description = description;
	}

	public long getProcessModelVersionId() {
		return this.processModelVersionId;
	}

	public LibraryData setProcessModelVersionId(long processModelVersionId) {
		// This instance is left unchanged; only the returned clone carries the new id.
		try {
			var data = (LibraryData) this.clone();
			data.processModelVersionId = processModelVersionId;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getId() {
		return this.id;
	}

	public LibraryData setId(String id) {
		try {
			var data = (LibraryData) this.clone();
			data.id = id;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getVersion() {
		return this.version;
	}

	public LibraryData setVersion(String version) {
		try {
			var data = (LibraryData) this.clone();
			data.version = version;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getProvider() {
		return this.provider;
	}

	public LibraryData setProvider(String provider) {
		try {
			var data = (LibraryData) this.clone();
			data.provider = provider;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getName() {
		return this.name;
	}

	public LibraryData setName(String name) {
		try {
			var data = (LibraryData) this.clone();
			data.name = name;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getDescription() {
		return this.description;
	}

	public LibraryData setDescription(String description) {
		try {
			var data = (LibraryData) this.clone();
			data.description = description;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getLibraryId() {
		// The key is unboxed from Long, so it must be a non-null Long.
		return (Long) getKey();
	}

	public long getApplicationId() {
		// The application id is read back from the parent key given to the constructor.
		return (Long) getParentKey();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof LibraryData other) {
			// Objects equal only when the superclass equality holds and all six fields match. Null
			// strings compare equal to null.
			if (super.equals(other) && Objects.equals(Long.valueOf(processModelVersionId), Long.valueOf(other.processModelVersionId))
				&& Objects.equals(id, other.id)
				&& Objects.equals(version, other.version)
				&& Objects.equals(provider, other.provider)
				&& Objects.equals(name, other.name)
				&& Objects.equals(description, other.description))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash covers the superclass hash and the same six fields that equals uses.
		return Objects.hash(new Object[] {Integer.valueOf(super.hashCode()), Long.valueOf(processModelVersionId), id, version, provider, name, description});
	}

	/** Rethrows the given throwable without having to declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Tells whether a library refers to a foreign key by comparing it with processModelVersionId.
	 */
	private static class ProcessModelVersionIdReferenceChecker implements IReferenceChecker<LibraryData> {

		@Override
		public boolean isReferencedObject(LibraryData object, Object keyOfForeignEntity) {
			// The primitive id is boxed to Long before equals is called. A foreign key given as
			// the Long 5 matches id 5, while an Integer 5 does not, because Integer.equals is
			// false for a Long.
			return keyOfForeignEntity.equals(object.processModelVersionId);
		}
	}
}
