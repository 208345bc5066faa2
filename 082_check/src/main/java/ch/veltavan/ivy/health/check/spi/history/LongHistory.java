/*
 * Long version of the ring buffer: a fixed array written in a circle, with the ready flag set once
 * its last slot is filled. An empty history reports Long.MIN_VALUE instead of NaN, and last widens
 * its result to double.
 */
package ch.veltavan.ivy.health.check.spi.history;

public class LongHistory
{
	private final long[] values;
	private int last = -1;
	private boolean isReady = false;
	
	public LongHistory(int maxSize)
	{
		values = new long[maxSize];
	}
	
	public long first()
	{
		if (last < 0)
		{
			return Long.MIN_VALUE;
		}
		int first = 0;
		if (isReady)
		{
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
			// Same empty sentinel as first, converted to double to match the return type.
			return (double) Long.MIN_VALUE;
		}
		return values[last];
	}
	
	public long max()
	{
		long max = Long.MIN_VALUE;
		for (long value : values)
		{
			if (max < value)
			{
				max = value;
			}
		}
		return max;
	}
	
	public long min()
	{
		long min = Long.MAX_VALUE;
		for (long value : values)
		{
			if (min > value)
			{
				min = value;
			}
		}
		return min;
	}
	
	public long avg()
	{
		long sum = 0;
		for (long value : values)
		{
			sum += value;
		}
		// Integer division truncates: a sum of 7 over 2 slots gives 3.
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
	
	public void add(long value)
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
