/*
 * Command that, when run, asks the ULC client context to show the document at the redirect URI
 * stored at construction; its description names the same URI so pending-command listings show
 * which document will open.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;

import com.solvozo.base.application.ClientContext;

public class ShowDocumentOperation extends RichApplicationCommand
{
  private final String fRedirectUri;

  public ShowDocumentOperation(String redirectUri)
  {
    fRedirectUri = redirectUri;
  }

  @Override
  protected void executeCommand() throws Exception
  {
    ClientContext.showDocument(fRedirectUri);
  }

  @Override
  public String getDescription()
  {
    StringBuilder sb = new StringBuilder("Opens document: ");
    sb.append(fRedirectUri);
    return sb.toString();
  }
}
