/*
 * Holds the latest values in a fixed-size ring buffer, overwriting the oldest once full. add
 * advances the write index, wraps it to 0 at the end, and sets the ready flag after the last slot
 * is written. first and last read by index, while min, max and avg scan the whole array.
 */
package ch.veltavan.ivy.health.check.spi.history;

public class DoubleHistory
{
	private final double[] values;
	/**
	 * Index of the newest value, -1 until the first add, which first and last report as NaN.
	 */
	private int last = -1;
	private boolean isReady = false;
	
	public DoubleHistory(int maxSize)
	{
		values = new double[maxSize];
	}

	public double first()
	{
		if (last < 0)
		{
			return Double.NaN;
		}
		int first = 0;
		if (isReady)
		{
			// Once full, the oldest value sits just after the newest: with size 3 after four adds
			// last is 0, so first reads index 1.
			first = last + 1;
		}
		if (first >= values.length)
		{
			first = 0;
		}
		return values[first];
	}
	
	public double last()
	{
		if (last < 0)
		{
			return Double.NaN;
		}
		return values[last];
	}
	
	public double max()
	{
		double max = Double.MIN_VALUE;
		for (double value : values)
		{
			if (max < value)
			{
				max = value;
			}
		}
		return max;
	}
	
	public double min()
	{
		double min = Double.MAX_VALUE;
		for (double value : values)
		{
			if (min > value)
			{
				min = value;
			}
		}
		return min;
	}
	
	public double avg()
	{
		double sum = 0;
		for (double value : values)
		{
			sum += value;
		}
		return sum / values.length;
	}
	
	public boolean isReady()
	{
		return isReady;
	}
	
	public int maxSize()
	{
		return values.length;
	}
	
	public void add(double value)
	{
		if (last + 1 >= values.length)
		{
			last = 0;
		}
		else
		{
			last++;
		}
		values[last] = value;
		if (last + 1 >= values.length)
		{
			isReady = true;
		}
	}
}
