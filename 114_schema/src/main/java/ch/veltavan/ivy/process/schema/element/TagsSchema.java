package ch.veltavan.ivy.process.schema.element;

import java.util.LinkedList;

/** Simple labels associated with the element to signify its purpose, characteristics, features, etc. */
public class TagsSchema extends LinkedList<String>
{}
