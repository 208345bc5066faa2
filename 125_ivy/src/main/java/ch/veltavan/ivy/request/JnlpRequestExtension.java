package ch.veltavan.ivy.request;

public enum JnlpRequestExtension
{
  /**
   * Both constants are built from RequestExtension.JNLP_EXTENSION when the enum is initialized, so
   * each ends with that extension.
   */
  FOR_JWS(".jws" + RequestExtension.JNLP_EXTENSION.getExtension()), // extension for loading JWS assemblies
  FOR_APPLET(".applet" + RequestExtension.JNLP_EXTENSION.getExtension()); // extension for loading Applets

  private String fExtension;
  
  private JnlpRequestExtension(String extension)
  {
    fExtension = extension;
  }
  
  /**
   * @return The extension, '.jws' or '.applet' followed by the JNLP extension
   */
  public String getExtension()
  {
    return fExtension;
  }
}
