package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

/**
 * Checks whether a number is above the minor, major or critical limit.
 * A single value and not multiple values are used for the limits.
 *
 * @param minor the minor limit, above this limit the value is no longer healthy
 * @param major the major limit, above this limit the severity is high
 * @param critical the critical limit, above this limit the severity is critical
 *
 */
public record LongMaxLimits(long minor, long major, long critical)
{

	/**
	 * Equal adjacent limits are rejected as well as descending ones.
	 */
	public LongMaxLimits
	{
		if (minor >= major || major >= critical)
		{
			throw new IllegalArgumentException("Limits must be minor < major < critical");
		}
	}

	/**
	 * A value equal to a limit stays in the lower band. With limits 10, 20, 30, the value 20 is
	 * LOW, 21 is HIGH and 31 is CRITICAL.
	 */
	public HealthSeverity severity(long value)
	{
		if (isHealthy(value))
		{
			return HealthSeverity.HEALTHY;
		}
		if (value > critical)
		{
			return HealthSeverity.CRITICAL;
		}
		if (value > major)
		{
			return HealthSeverity.HIGH;
		}
		return HealthSeverity.LOW;
	}

	/**
	 * Returns the highest limit exceeded, or Long.MIN_VALUE when healthy.
	 */
	public long limit(long value)
	{
		if (isHealthy(value))
		{
			return Long.MIN_VALUE;
		}
		if (value > critical)
		{
			return critical;
		}
		if (value > major)
		{
			return major;
		}
		return minor;
	}

	public boolean isHealthy(long value)
	{
		if (value <= minor)
		{
			return true;
		}
		return false;
	}
}
