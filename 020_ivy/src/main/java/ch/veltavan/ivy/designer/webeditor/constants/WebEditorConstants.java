package ch.veltavan.ivy.designer.webeditor.constants;

/**
 * 
 * generic Web Editor constants
 *
 */
public interface WebEditorConstants
{

  /** xhtml extension */
  String EXTENSION_XHTML = ".xhtml";

}
