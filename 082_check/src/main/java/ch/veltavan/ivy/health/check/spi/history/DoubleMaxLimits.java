/*
 * Grades a value against three strictly ascending thresholds, where going above each one raises
 * the severity; the compact constructor rejects limits that do not increase.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

public record DoubleMaxLimits(double minor, double major, double critical)
{

	/**
	 * Shared presets with minor, major and critical at 90, 95, 98 and at 80, 90, 95.
	 */
	public static final DoubleMaxLimits NINTY = new DoubleMaxLimits(90, 95, 98);
	public static final DoubleMaxLimits EIGHTY = new DoubleMaxLimits(80, 90, 95);

	public DoubleMaxLimits
	{
		if (minor >= major || major >= critical)
		{
			throw new IllegalArgumentException("Limits must be minor < major < critical");
		}
	}
	public HealthSeverity severity(double value)
	{
		if (isHealthy(value))
		{
			return HealthSeverity.HEALTHY;
		}
		// Checks run from the highest down, so with NINTY a value of 96 is above major 95 but not
		// critical 98 and maps to HIGH.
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
	 * Returns the highest limit the value exceeds. Healthy values give -Double.MAX_VALUE.
	 */
	public double limit(double value)
	{
		if (isHealthy(value))
		{
			return -Double.MAX_VALUE;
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

	public boolean isHealthy(double value)
	{
		// A value equal to minor still counts as healthy; only strictly greater values are
		// flagged.
		if (value <= minor)
		{
			return true;
		}
		return false;
	}
}
