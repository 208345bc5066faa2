package ch.veltavan.ivy.application.file;

/**
 * Names used to build application file locations and URLs.
 */
public interface FileConstants
{
  String SERVLET_PATH = "file";

  interface Directory
  {
    /**
     * Base directory of permanent file storage of an iCM.
     */
    String PERMANENT = "application";
  }

}
