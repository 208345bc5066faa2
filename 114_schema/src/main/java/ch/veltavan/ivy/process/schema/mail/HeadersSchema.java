/*
 * Holds mail header fields as public strings, each one marked with the Macro annotation.
 */
package ch.veltavan.ivy.process.schema.mail;

import ch.veltavan.ivy.process.schema.script.Macro;

public class HeadersSchema {
  @Macro
  public String subject;
  @Macro
  public String from;
  @Macro
  public String to;
  @Macro
  public String replyTo;
  @Macro
  public String cc;
  @Macro
  public String bcc;
}
