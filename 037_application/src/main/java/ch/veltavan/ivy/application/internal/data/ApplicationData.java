/*
 * Holds one cached application record, keyed by the application id: name, version, state, release
 * state, release timestamp and security system id. Instances are not changed in place. Each setter
 * clones the object, sets one field on the copy and returns it. A failure in clone is passed on
 * unchanged through rethrow. Equality and hashing combine the superclass result with all six
 * fields, and the security system id is the only secondary key.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Date;
import java.util.List;
import java.util.Objects;

@Cache(CacheAllAdvisor.class)
public final class ApplicationData extends PersistentObject {

	private String name;
	private int version;
	private int state;
	private int releaseState;
	private Date releaseTimestamp;
	private long securitySystemId;

	/**
	 * An application without versions: version 1, released.
	 */
	public ApplicationData(Long applicationId, String name, int state, long securitySystemId) {
		// Passes 1 as the version, 1 as the release state and null as the release timestamp.
		this(applicationId, name, 1, state, 1, null, securitySystemId);
	}

	public ApplicationData(Long applicationId, String name, int version, int state, int releaseState, Date releaseTimestamp, long securitySystemId) {
		super(applicationId);
		this.name = name;
		this.version = version;
		this.state = state;
		this.releaseState = releaseState;
		this.releaseTimestamp = releaseTimestamp;
		this.securitySystemId = securitySystemId;
	}

	public String getName() {
		return this.name;
	}

	public ApplicationData setName(String name) {
		// The caller must use the returned copy, because this instance keeps its old name.
		try {
			var data = (ApplicationData) this.clone();
			data.name = name;
			return data;
		} catch (Throwable e) {
			// rethrow throws the caught throwable as is. Its RuntimeException return type only
			// lets the call stand after throw so the method compiles.
			throw rethrow(e);
		}
	}

	public int getVersion() {
		return this.version;
	}

	public ApplicationData setVersion(int version) {
		try {
			var data = (ApplicationData) this.clone();
			data.version = version;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int getReleaseState() {
		return this.releaseState;
	}

	public ApplicationData setReleaseState(int releaseState) {
		try {
			var data = (ApplicationData) this.clone();
			data.releaseState = releaseState;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public Date getReleaseTimestamp() {
		return this.releaseTimestamp;
	}

	public ApplicationData setReleaseTimestamp(Date releaseTimestamp) {
		try {
			var data = (ApplicationData) this.clone();
			data.releaseTimestamp = releaseTimestamp;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int getState() {
		return this.state;
	}

	public ApplicationData setState(int state) {
		try {
			var data = (ApplicationData) this.clone();
			data.state = state;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getSecuritySystemId() {
		return this.securitySystemId;
	}

	public ApplicationData setSecuritySystemId(long securitySystemId) {
		try {
			var data = (ApplicationData) this.clone();
			data.securitySystemId = securitySystemId;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getApplicationId() {
		// The key is cast to Long and unboxed, so it must be a non-null Long.
		return (Long) getKey();
	}

	public List<Object> getSecondaryKeys() {
		// The list holds one element, the security system id boxed as a Long.
		return List.of(Long.valueOf(securitySystemId));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ApplicationData other) {
			// Objects equal only if the superclass equality also holds and all six fields match.
			// Objects.equals lets two null names or two null timestamps count as equal.
			if (super.equals(other) && Objects.equals(name, other.name)
				&& version == other.version && releaseState == other.releaseState
				&& Objects.equals(releaseTimestamp, other.releaseTimestamp)
				&& Objects.equals(Integer.valueOf(state), Integer.valueOf(other.state))
				&& Objects.equals(Long.valueOf(securitySystemId), Long.valueOf(other.securitySystemId)))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash mixes the superclass hash with the same six fields that equals compares, so
		// equal objects get equal hashes.
		return Objects.hash(new Object[] {Integer.valueOf(super.hashCode()), name, Integer.valueOf(version), Integer.valueOf(state), Integer.valueOf(releaseState), releaseTimestamp, Long.valueOf(securitySystemId)});
	}

	/** Rethrows the given throwable without having to declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so checked and unchecked throwables alike leave the
		// method unchanged and undeclared.
		throw (T) thrown;
	}
}
