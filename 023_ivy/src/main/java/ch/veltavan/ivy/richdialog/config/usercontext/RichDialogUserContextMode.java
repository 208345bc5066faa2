/*
 * Whether a rich dialog's user context runs standalone or embedded.
 */
package ch.veltavan.ivy.richdialog.config.usercontext;

public enum RichDialogUserContextMode
{
  STANDALONE, // RdCall
  EMBEDDED;
}
