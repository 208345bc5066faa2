package ch.veltavan.ivy.process.schema.element;

import java.util.LinkedHashMap;

/** Person defined descriptions of this element. */
public class DocumentsSchema extends LinkedHashMap<String, String>
{}
