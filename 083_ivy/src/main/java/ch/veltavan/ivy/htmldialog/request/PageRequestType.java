/*
 * Kind of page a page request targets: CMS or web content.
 */
package ch.veltavan.ivy.htmldialog.request;

public enum PageRequestType
{
  CMS,
  WEBCONTENT;
}
