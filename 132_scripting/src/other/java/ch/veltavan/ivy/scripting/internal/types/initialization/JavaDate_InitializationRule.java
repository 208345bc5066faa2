package ch.veltavan.ivy.scripting.internal.types.initialization;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Initialization rule for the class <code>java.util.Date</code>.
 * The default object and the invalid value both represent the date
 * <i>1.1.0001 0:00</i> instead of the current time.
 * @see #getDefaultObject()
 */
public class JavaDate_InitializationRule extends AbstractIvyInitializationRule<Date>
{

	public static final JavaDate_InitializationRule SINGLETON = new JavaDate_InitializationRule();

    /**
     * GregorianCalendar months are zero-based, so (1, 0, 1, 0, 0, 0) is 1 January of year 1 at
     * midnight, in the default time zone.
     */
    private final static Calendar DEFAULT_DATE = new GregorianCalendar(1, 0, 1, 0, 0, 0);

    private final static Date INVALID_DATE = DEFAULT_DATE.getTime();
	
	/**
	 * @see AbstractIvyInitializationRule#AbstractIvyInitializationRule(Class,ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule.Kind,boolean)
	 */
	private JavaDate_InitializationRule(){
		super(Date.class, Kind.MUTABLE, true);
	}
	
	@Override
	public Date getDefaultObject()
	{
		// Calendar.getTime builds a new Date on each call, so callers may change the default they
		// get without affecting other callers.
		return DEFAULT_DATE.getTime();
	}
	
    @Override
    public Date getInvalidValue() {
        // Always the same shared instance, unlike getDefaultObject, which hands out a fresh copy
        // each time.
        return INVALID_DATE;
    }
	
}
