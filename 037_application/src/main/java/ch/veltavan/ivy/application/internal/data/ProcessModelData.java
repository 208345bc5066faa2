/*
 * Holds one cached process model record, a name and an integer state, as a child of an application
 * whose id is the parent key. The annotation ties this cache to the parent ApplicationData.
 * Setters return a modified clone and leave the original unchanged. Equality and hashing combine
 * the superclass result with both fields.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public final class ProcessModelData extends PersistentChildObject {

	private String name;
	private int state;

	public ProcessModelData(Long processModelId, long applicationId, String name, int state) {
		// The process model id is the superclass key and the application id is its parent key.
		super(processModelId, applicationId);
		this.name = name;
		this.state = state;
	}

	public String getName() {
		return this.name;
	}

	public ProcessModelData setName(String name) {
		try {
			var data = (ProcessModelData) this.clone();
			data.name = name;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int getState() {
		return this.state;
	}

	public ProcessModelData setState(int state) {
		try {
			var data = (ProcessModelData) this.clone();
			data.state = state;
			return data;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public long getProcessModelId() {
		// The key is unboxed from Long, so it must be a non-null Long.
		return (Long) getKey();
	}

	public long getApplicationId() {
		return (Long) getParentKey();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ProcessModelData other) {
			// Objects equal only when the superclass equality holds and both the name and the
			// state match.
			if (super.equals(other) && Objects.equals(name, other.name)
				&& Objects.equals(Integer.valueOf(state), Integer.valueOf(other.state)))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(new Object[] {Integer.valueOf(super.hashCode()), name, Integer.valueOf(state)});
	}

	/** Rethrows the given throwable without having to declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
