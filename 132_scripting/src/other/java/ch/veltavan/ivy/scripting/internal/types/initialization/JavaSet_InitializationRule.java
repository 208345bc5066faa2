package ch.veltavan.ivy.scripting.internal.types.initialization;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import java.util.HashSet;
import java.util.Set;

/**
 * Initialization rule for the class {@link java.util.Set}
 * Always return a {@link HashSet} as default value.
 */
public class JavaSet_InitializationRule extends AbstractIvyInitializationRule<Set> {

	/**
	 * The constructor is private, so SINGLETON is the only instance.
	 */
	public static final JavaSet_InitializationRule SINGLETON = new JavaSet_InitializationRule();
	
	private JavaSet_InitializationRule() {
		super(Set.class, Kind.MUTABLE, true);
	}

	@Override
	public Set getDefaultObject() {
		// A new HashSet on each call, so a mutable default is never shared between callers.
		return new HashSet();
	}

    @Override
    public Set getInvalidValue()
    {
        // The invalid value is null, not a special marker object.
        return null;
    }

}
