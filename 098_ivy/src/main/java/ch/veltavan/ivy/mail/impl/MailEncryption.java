/*
 * SMTP connection security: none, STARTTLS upgrade, or SSL from connect.
 */
package ch.veltavan.ivy.mail.impl;

public enum MailEncryption
{
  NONE, START_TLS, SSL
}
