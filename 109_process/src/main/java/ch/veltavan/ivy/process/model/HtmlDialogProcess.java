package ch.veltavan.ivy.process.model;

/**
 * The logic process of an html dialog.
 */
public interface HtmlDialogProcess extends Process {


}
