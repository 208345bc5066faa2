/*
 * Lists the Rich Dialog attributes that can be searched in the index: each constant builds one
 * ISearchableIndexField through SearchFactory when the enum is loaded, and the interface getters
 * just delegate to it, so the constants differ only in the label, index field name and help text
 * handed to the factory.
 */
package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

public enum RichDialogSearchField implements ISearchableIndexField {
    /**
     * NAME alone supplies a separate query index field name, "uri_ci", through the four-argument
     * constructor; every other constant uses the three-argument one.
     */
    NAME("Name and Path",
      "name",
      "uri_ci",
      "Enter the (qualified) name or parts of it to search for the corresponding Rich Dialog."),
    DESCRIPTION("Description",
      "description",
      "Enter keywords to search in the description of the Rich Dialog"),
    TAGS("Tags",
      "tags",
      "Enter keywords to search the tags of the Rich Dialog"),
    START_METHOD("Start Method Name",
            "startmethod",
            "Enter the name of the start method"),
    METHOD("Method Name",
            "method",
            "Enter the name of the method"),
    EVENT("Event Name",
            "event",
            "Enter the name of the event"),
    BROADCAST("Broadcast",
            "broadcast",
            "Enter the name of the broadcast");
    
    private ISearchableIndexField field;
    
    /**
     * The factory takes the description before the index field name, so the arguments are
     * reordered here; the fixed true is passed by both constructors.
     */
    RichDialogSearchField(String name, String indexFieldName, String description) {
      this.field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName);
    }
    
    RichDialogSearchField(String name, String indexFieldName, String queryIndexFieldName, String description) {
      this.field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName, queryIndexFieldName);
    }
    
      @Override
      public String getName() {
        return field.getName();
      }

      @Override
      public boolean useWildcards() {
        return field.useWildcards();
      }

      @Override
      public String getQueryIndexFieldName() {
        return field.getQueryIndexFieldName();
      }

      @Override
      public String getDescription() {
        return field.getDescription();
      }

      @Override
      public String getIndexFieldName() {
        return field.getIndexFieldName();
      }
  };
