/*
 * Feeds each value into a history window and raises a message only when the window is full and
 * even its smallest value is above the minor limit, so a single spike never alerts. That minimum
 * decides severity and the quoted limit, and the description adds average, maximum and window
 * size.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.model.value.WebLink;

import java.util.List;

public class DoubleLimitMessageBuilder
{
	private final DoubleMaxLimits limits;
	private final String message;
	private final String description;
	private final DoubleHistory history;
	private final WebLink actionLink;
  
	public DoubleLimitMessageBuilder(int maxHistorySize, DoubleMaxLimits limits, String message, String description)
	{
		this(maxHistorySize, limits, message, description, null);
	}
	
	public DoubleLimitMessageBuilder(int maxHistorySize, DoubleMaxLimits limits, String message, String description, WebLink actionLink)
	{
		this.history = new DoubleHistory(maxHistorySize);
	    this.limits = limits;
	    this.message = message;
	    this.description = description;
	    this.actionLink = actionLink;
	}
	
	public List<HealthMessage> add(double value)
	{
		history.add(value);
		if (!history.isReady())
		{
			// Until every slot has been written once, no message is produced.
			return List.of();
		}
		// With the minimum, every value in the window exceeds the limit: with EIGHTY and a window
		// 91, 96, 97 the minimum 91 gives HIGH and limit 90.
		double min = history.min();
		if (limits.isHealthy(min))
		{
			return List.of();
		}
		return createMessage(min);
	}

	private List<HealthMessage> createMessage(double min)
	{
		return HealthMessage.create(limits.severity(min))
			.message(message, limits.limit(min), history.maxSize())
			.description(description, min, history.avg(), history.max(), history.maxSize())
			.actionLink(actionLink)
			.toMessageList();
	}
}
