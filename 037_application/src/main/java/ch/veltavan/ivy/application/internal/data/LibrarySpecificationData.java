/*
 * Holds one cached library specification as a child of a library: a specification id string, a
 * resolved library id that may be null, and a position. Setters clone, change one field and return
 * the copy. The annotations tie this cache to the parent LibraryData. They also tie it, with
 * isCascading set to false, to LibraryData through resolvedLibraryId, and the nested checker tests
 * a record against a foreign key.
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
@OnDeleteParentInvalidateThisCache("LibraryData")
public final class LibrarySpecificationData extends PersistentChildObject {

	private String id;
	/**
	 * This is a boxed Long, so it can be null. The getter and setter pass null through, and equals
	 * treats two nulls as equal.
	 */
	@OnDeleteForeignInvalidateThisCache(value = "LibraryData", isCascading = false, referenceChecker = ResolvedLibraryIdReferenceChecker.class)
	private Long resolvedLibraryId;
	private int position;

	public LibrarySpecificationData(Long librarySpecificationId, long libraryId, String id, Long resolvedLibraryId, int position) {
		// The specification id is the superclass key and the library id is its parent key.
		super(librarySpecificationId, libraryId);
		this.id = id;
		this.resolvedLibraryId = resolvedLibraryId;
		this.position = position;
	}

	public String getId() {
		return this.id;
	}

	public LibrarySpecificationData setId(String id) {
		try {
			var data = (LibrarySpecificationData) this.clone();
			data.id = id;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public Long getResolvedLibraryId() {
		return this.resolvedLibraryId;
	}

	public LibrarySpecificationData setResolvedLibraryId(Long resolvedLibraryId) {
		// The setter returns a clone and leaves this instance's resolved id as it was.
		try {
			var data = (LibrarySpecificationData) this.clone();
			data.resolvedLibraryId = resolvedLibraryId;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int getPosition() {
		return this.position;
	}

	public LibrarySpecificationData setPosition(int position) {
		try {
			var data = (LibrarySpecificationData) this.clone();
			data.position = position;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getLibrarySpecificationId() {
		return (Long) getKey();
	}

	public long getLibraryId() {
		// Unboxes the parent key, which is the library id given to the constructor.
		return (Long) getParentKey();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof LibrarySpecificationData other) {
			// Objects equal only when the superclass equality holds and the id, resolved library
			// id and position all match.
			if (super.equals(other) && Objects.equals(id, other.id)
				&& Objects.equals(resolvedLibraryId, other.resolvedLibraryId)
				&& Objects.equals(Integer.valueOf(position), Integer.valueOf(other.position)))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(new Object[] {Integer.valueOf(super.hashCode()), id, resolvedLibraryId, Integer.valueOf(position)});
	}

	/** Rethrows the given throwable without having to declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Tells whether a specification refers to a foreign key by comparing it with
	 * resolvedLibraryId.
	 */
	private static class ResolvedLibraryIdReferenceChecker implements IReferenceChecker<LibrarySpecificationData> {

		@Override
		public boolean isReferencedObject(LibrarySpecificationData object, Object keyOfForeignEntity) {
			// A specification with a null resolvedLibraryId never matches, because equals with a
			// null argument returns false.
			return keyOfForeignEntity.equals(object.resolvedLibraryId);
		}
	}
}
