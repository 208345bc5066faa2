package ch.veltavan.ivy.components.config;

import ch.veltavan.anything.Anything;

/**
 * Access to the header fields of an e-mail configuration: sender, reply-to, recipients, subject,
 * and whether a missing attachment raises an exception. getAnythingContainer exposes the inner
 * Anything container.
 */
public interface IEmailHeaderInfoContainer
{
	/**
	 * @return returns the subject.
	 */
	public abstract String getSubject();

	/**
	 * @param subject The subject to set.
	 */
	public abstract void setSubject(String subject);

	/**
	 * @return Returns the from.
	 */
	public abstract String getFrom();

	/**
	 * @param from The from to set.
	 */
	public abstract void setFrom(String from);

	/**
	 * @return Returns the reply to.
	 */
	public abstract String getReplyTo();

	/**
	 * @param from The reply to to set.
	 */
	public abstract void setReplyTo(String from);

	/**
	 * @return Returns the to.
	 */
	public abstract String getTo();

	/**
	 * @param to The to to set.
	 */
	public abstract void setTo(String to);

	/**
	 * @return Returns the CC.
	 */
	public abstract String getCC();

	/**
	 * @param cc The CC to set.
	 */
	public abstract void setCC(String cc);

	/**
	 * @return Returns the BCC.
	 */
	public abstract String getBCC();

	/**
	 * @param bcc The BCC to set.
	 */
	public abstract void setBCC(String bcc);

	/**
	 * @return exceptionMissingAttachments
	 */
	public abstract boolean getExceptionMissingAttachments();

	/**
	 * @param exceptionMissingAttachments toggles the exception creation in case a noexisting attachment is attached.
	 */
	public abstract void setExceptionMissingAttachments(boolean exceptionMissingAttachments);
	
	/**
	 * Get the inner Anything container.
	 * @return anythingContainer
	 */
	public abstract Anything getAnythingContainer();	
}
