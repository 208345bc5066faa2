/*
 * Keeps a window of long readings and returns a message of fixed severity once the window is full
 * and every reading in it has reached the maximum that the caller passes. The maximum comes with
 * each add, so the threshold can change between calls, and together with the window size it fills
 * the message and the description.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.model.value.WebLink;

import java.util.List;

public class LongMaxMessageBuilder
{
	private final String message;
	private final HealthSeverity severity;
	private final String description;
	private final LongHistory history;
	private final WebLink actionLink;

	public LongMaxMessageBuilder(int maxHistorySize, HealthSeverity severity, String message, String description)
	{
		this(maxHistorySize, severity, message, description, null);
	}

	public LongMaxMessageBuilder(int maxHistorySize, HealthSeverity severity, String message, String description, WebLink actionLink)
	{
		// The history belongs to this builder and is never reset, so each add slides the window on
		// by one reading.
		this.history = new LongHistory(maxHistorySize);
		this.severity = severity;
		this.message = message;
		this.description = description;
		this.actionLink = actionLink;
	}

	public List<HealthMessage> add(long currentValue, long maxValue)
	{
		history.add(currentValue);
		if (!history.isReady())
		{
			return List.of();
		}
		double minValue = history.min();
		// The comparison is strict, so a minimum equal to maxValue still alerts: with maximum 100
		// and a window 100, 120, 105 the minimum 100 is not below 100, and a message is created.
		if (minValue < maxValue)
		{
			return List.of();
		}
		return createMessage(maxValue);
	}

	private List<HealthMessage> createMessage(long maxValue)
	{
		return HealthMessage.create(severity)
				.message(message, maxValue, history.maxSize())
				.description(description, maxValue, history.maxSize())
				.actionLink(actionLink)
				.toMessageList();
	}
}
