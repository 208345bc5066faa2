/*
 * Keyword names of the legacy data class command script, without the leading '#' that the scanner
 * strips. CommandScanner.scanNextCommand returns interned keywords and these constants are
 * literals, so the two are the same String instance.
 */
package ch.veltavan.ivy.project.conversion.v114005;

/**
 * All the keywords from an IvyScript that were used to parse `DataClass`'es.
 *
 */
@SuppressWarnings({"javadoc", "nls"})
public interface IvyScriptCommandKeywords
{
  String CLASS = "class";
  String NAMESPACE = "namespace";
  String FIELD = "field";
  String CLASS_COMMENT = "classComment";
  String FIELD_COMMENT = "fieldComment";
  String FIELD_MODIFIER = "fieldModifier";
  String IS_ENTITY = "isEntity";
  String DB_TABLE_NAME = "dbTableName";
  String DB_FIELD_NAME = "dbFieldName";
  String FIELD_ASSOCIATION = "fieldAssociation";
  String FIELD_CASCADE_TYPES = "fieldCascadeTypes";
  String DB_FIELD_LENGTH = "dbFieldLength";
  String MAPPED_BY_FIELD_NAME = "mappedByFieldName";
  String REMOVE_ORPHANS = "removeOrphans";
  String CLASS_ANNOTATION = "classAnnotation";
  String FIELD_ANNOTATION = "fieldAnnotation";
}
