/*
 * Declares one constant naming the ivy-form resource library for other classes.
 */
package ch.veltavan.ivy.dialog.form.jsf;

public interface FormResourceLibrary
{
  String ID = "ivy-form";
}
