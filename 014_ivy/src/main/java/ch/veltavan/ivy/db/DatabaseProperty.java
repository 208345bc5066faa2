/*
 * Key-value database setting; isDefault marks properties a project data model declares.
 */
package ch.veltavan.ivy.db;

public record DatabaseProperty (String key, String value, boolean isDefault) 
{
}
