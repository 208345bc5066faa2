/*
 * Adds table-specific cell styling to the table and tree base. Properties are organised by even
 * and odd row, each with a nested group that overrides the odd columns in that row.
 * addMetaInformation first registers these cell groups and then calls the parent's static
 * registration for the selection, header and grid groups. The getters read the odd-column cell
 * keys through the inherited typed lookups.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableStyleConfiguration;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class TableStyleConfiguration extends TableTreeStyleConfiguration
        implements ITableStyleConfiguration
{
    /**
     * These constants are passed only as the third argument to addEntry, and the getters look up
     * the full prefixed keys such as "oddColumnOddRowFont".
     */
    private static final String FONT = "font";
    private static final String FOREGROUND_COLOR = "foregroundColor";
    private static final String BACKGROUND_COLOR = "backgroundColor";

    protected TableStyleConfiguration(IStyleProperties styleProperties)
    {
        super(styleProperties);
    }

    public static void addMetaInformation(ConfigDesc desc)
    {
        // Both row groups contain a child named "oddColumn", so the entry keys carry an even or
        // odd row prefix to keep them distinct. The resulting tree is cell → evenRow → oddColumn
        // and cell → oddRow → oddColumn.
        ConfigDescGroup group = desc.addGroup("cell", "Style properties for the cells of the table");

        ConfigDescGroup rowGroup = group.addGroup("evenRow", "Style properties for the even rows of the table");
        rowGroup.addEntry("evenRowBackgroundColor", ConfigNodeType.PAINT, BACKGROUND_COLOR, "The background color for even rows.");
        rowGroup.addEntry("evenRowForegroundColor", ConfigNodeType.PAINT, FOREGROUND_COLOR, "The font color for even rows.");
        rowGroup.addEntry("evenRowFont", ConfigNodeType.FONT, FONT,
                "The font for even rows.");

        ConfigDescGroup columnGroup = rowGroup.addGroup("oddColumn", "Style properties for the cells with odd column and even even row numbers.");
        columnGroup.addEntry("oddColumnEvenRowBackgroundColor", ConfigNodeType.PAINT, BACKGROUND_COLOR,
                "The background color for the cells with odd column and even row numbers.");
        columnGroup.addEntry("oddColumnEvenRowForegroundColor", ConfigNodeType.PAINT, FOREGROUND_COLOR,
                "The font color for the cells with odd column and even row numbers.");
        columnGroup.addEntry("oddColumnEvenRowFont", ConfigNodeType.FONT, FONT,
                "The font for the cells with odd column and even row numbers.");

        rowGroup = group.addGroup("oddRow", "Style properties for the odd rows of the table");
        rowGroup.addEntry("oddRowBackgroundColor", ConfigNodeType.PAINT, BACKGROUND_COLOR,
                "The background color for odd rows.");
        rowGroup.addEntry("oddRowForegroundColor", ConfigNodeType.PAINT, FOREGROUND_COLOR,
                "The font color for odd rows.");
        rowGroup.addEntry("oddRowFont", ConfigNodeType.FONT, FONT,
                "The fontfor odd rows.");

        columnGroup = rowGroup.addGroup("oddColumn", "Style properties for the cells with odd column and odd even row numbers.");
        columnGroup.addEntry("oddColumnOddRowBackgroundColor", ConfigNodeType.PAINT, BACKGROUND_COLOR,
                "The background color for the cells with odd column and odd row numbers.");
        columnGroup.addEntry("oddColumnOddRowForegroundColor", ConfigNodeType.PAINT, FOREGROUND_COLOR, 
                "The font color for the cells with odd column and odd row numbers.");
        columnGroup.addEntry("oddColumnOddRowFont", ConfigNodeType.FONT, FONT,
                "The font for the cells with odd column and odd row numbers.");

        // A static method is hidden rather than overridden in a subclass, so the parent's entries
        // are added only through this explicit call. Because the call comes last, the cell group
        // is registered before the selection, header and grid groups.
        TableTreeStyleConfiguration.addMetaInformation(desc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getOddColumnOddRowBackgroundColor()
    {
        // Each getter here uses the same literal key registered in addMetaInformation. A key
        // edited in one place must also be edited in the other, or the descriptor and the lookup
        // will point at different properties.
        return getColorProperty("oddColumnOddRowBackgroundColor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getOddColumnOddRowFont()
    {
        return getFontProperty("oddColumnOddRowFont");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getOddColumnOddRowForegroundColor()
    {
        return getColorProperty("oddColumnOddRowForegroundColor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getOddColumnEvenRowForegroundColor()
    {
        return getColorProperty("oddColumnEvenRowForegroundColor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getOddColumnEvenRowBackgroundColor()
    {
        return getColorProperty("oddColumnEvenRowBackgroundColor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getOddColumnEvenRowFont()
    {
        return getFontProperty("oddColumnEvenRowFont");
    }
}
