package ch.veltavan.ivy.webserver.workflow.jsp;

/**
 * Entry point to the builders that write the tags of the workflow JSP pages.
 */
public final class Wf
{
  private Wf()
  {
  }

  public static AnkerTagBuilder buildAnkerTag()
  {
    return new AnkerTagBuilder();
  }

  public static ImageTagBuilder buildImageTag()
  {
    return new ImageTagBuilder();
  }

  public static ProcessElementLinkBuilder buildProcessElementLink(String pid)
  {
    return new ProcessElementLinkBuilder(pid);
  }
}
