/*
 * Holds one cached version bound of a library specification: a version string and two flags,
 * inclusive and minimum. It is a child of LibrarySpecificationData, and the annotation ties this
 * cache to that parent. Setters clone, change one field and return the copy. Equality and hashing
 * combine the superclass result with the version and both flags.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("LibrarySpecificationData")
public final class LibraryVersionSpecData extends PersistentChildObject {

	private String version;
	private boolean inclusive;
	private boolean minimum;

	public LibraryVersionSpecData(Long libraryVersionSpecId, long librarySpecificationId, String version, boolean inclusive, boolean minimum) {
		// The version spec id is the superclass key and the library specification id is its parent
		// key.
		super(libraryVersionSpecId, librarySpecificationId);
		this.version = version;
		this.inclusive = inclusive;
		this.minimum = minimum;
	}

	public String getVersion() {
		return this.version;
	}

	public LibraryVersionSpecData setVersion(String version) {
		try {
			var data = (LibraryVersionSpecData) this.clone();
			data.version = version;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public boolean getInclusive() {
		return this.inclusive;
	}

	public LibraryVersionSpecData setInclusive(boolean inclusive) {
		// The new flag value is set only on the returned clone, never on this instance.
		try {
			var data = (LibraryVersionSpecData) this.clone();
			data.inclusive = inclusive;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public boolean getMinimum() {
		return this.minimum;
	}

	public LibraryVersionSpecData setMinimum(boolean minimum) {
		try {
			var data = (LibraryVersionSpecData) this.clone();
			data.minimum = minimum;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getLibraryVersionSpecId() {
		return (Long) getKey();
	}

	public long getLibrarySpecificationId() {
		// Unboxes the parent key, which is the library specification id given to the constructor.
		return (Long) getParentKey();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof LibraryVersionSpecData other) {
			// The flags are boxed before comparison, so true matches only true and false only
			// false, together with an equal version string.
			if (super.equals(other) && Objects.equals(version, other.version)
				&& Objects.equals(Boolean.valueOf(inclusive), Boolean.valueOf(other.inclusive))
				&& Objects.equals(Boolean.valueOf(minimum), Boolean.valueOf(other.minimum)))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash covers the superclass hash, the version and both flags, the same values that
		// equals compares.
		return Objects.hash(new Object[] {Integer.valueOf(super.hashCode()), version, Boolean.valueOf(inclusive), Boolean.valueOf(minimum)});
	}

	/** Rethrows the given throwable without having to declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
