package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

/**
 * Checks whether a number is below the minor, major or critical limit.
 * A single value and not multiple values are used for the limits.
 *
 * @param minor the minor limit, below this limit the value is no longer healthy
 * @param major the major limit, below this limit the severity is high
 * @param critical the critical limit, below this limit the severity is critical
 *
 */
public record LongMinLimits(long minor, long major, long critical)
{

	/**
	 * The order is the reverse of LongMaxLimits: minor must be the largest limit.
	 */
	public LongMinLimits
	{
		if (minor <= major || major <= critical)
		{
			throw new IllegalArgumentException("Limits must be minor > major > critical");
		}
	}

	/**
	 * A value equal to a limit stays in the milder band. With limits 10, 5, 2, the value 10 is
	 * healthy, 5 is LOW, 4 is HIGH and 1 is CRITICAL.
	 */
	public HealthSeverity severity(long value)
	{
		if (isHealthy(value))
		{
			return HealthSeverity.HEALTHY;
		}
		if (value < critical)
		{
			return HealthSeverity.CRITICAL;
		}
		if (value < major)
		{
			return HealthSeverity.HIGH;
		}
		return HealthSeverity.LOW;
	}

	/**
	 * Returns the lowest limit the value is below, or Long.MAX_VALUE when healthy.
	 */
	public long limit(long value)
	{
		if (isHealthy(value))
		{
			return Long.MAX_VALUE;
		}
		if (value < critical)
		{
			return critical;
		}
		if (value < major)
		{
			return major;
		}
		return minor;
	}

	public boolean isHealthy(long value)
	{
		if (value >= minor)
		{
			return true;
		}
		return false;
	}
}
