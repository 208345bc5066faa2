// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import com.solvozo.base.shared.ClientInfo;

/** The services of the client environment (file access, messages) and what the client knows of itself. */
public final class ClientEnvironmentAdapter
{
  private static volatile IFileService fileService;
  private static volatile IMessageService messageService;
  private static final ClientInfo CLIENT_INFO = new ClientInfo();

  private ClientEnvironmentAdapter()
  {
  }

  public static IFileService getFileService()
  {
    return fileService;
  }

  public static void setFileService(IFileService service)
  {
    fileService = service;
  }

  public static void setMessageService(IMessageService service)
  {
    messageService = service;
  }

  /** the information the client sends to the server; changes are kept */
  public static ClientInfo getClientInfo()
  {
    return CLIENT_INFO;
  }
}
