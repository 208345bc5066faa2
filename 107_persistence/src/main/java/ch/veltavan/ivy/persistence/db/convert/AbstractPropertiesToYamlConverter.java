/*
 * Turns a list of database properties into configuration entries by choosing a converter for each
 * property name. convertDbProperties merges the converters read from a CSV resource with those a
 * subclass adds, then passes both the properties and the merged map to PropertiesConverter, which
 * writes through the given IConfigWriter and returns what it converted. Each CSV line maps a
 * database name to a config name and a default value.
 */
package ch.veltavan.ivy.persistence.db.convert;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Converts the database properties using the converters defined in a csv file
 * together with additional converters of the subclass.
 *
 */
public abstract class AbstractPropertiesToYamlConverter
{
  protected final List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties;

  private final String csvFile;

  public AbstractPropertiesToYamlConverter(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties, String csvFile)
  {
    // The list is wrapped read-only, so subclasses can read but not change the properties to
    // convert.
    this.dbProperties = Collections.unmodifiableList(dbProperties);
    this.csvFile = csvFile;
  }

  /**
   * @return - converted properties
   */
  public final List<AbstractPropertiesToYamlConverterJob.DbProperty> convertDbProperties(IConfigWriter configWriter)
  {
    Map<String, IPropertyConverter> converters = new HashMap<>(readDefaultConvertersFromCsv());
    // Subclass converters are added last and so replace any CSV converter with the same database
    // name.
    converters.putAll(getAdditionalConverters());

    PropertiesConverter propertiesConverter = new PropertiesConverter(dbProperties, converters);
    return propertiesConverter.convertDbProperties(configWriter);
  }

  abstract Map<String, IPropertyConverter> getAdditionalConverters();

  /**
   * @return converter with csv config
   */
  private Map<String, IPropertyConverter> readDefaultConvertersFromCsv()
  {
    return readDefaultConvertersFromCsv(csvFile);
  }

  private static Map<String, IPropertyConverter> readDefaultConvertersFromCsv(String csvFile)
  {
    // A null or empty file name means no CSV converters, leaving only the subclass's map.
    if (StringUtils.isEmpty(csvFile))
    {
      return Map.of();
    }
    // A name without a leading slash is resolved relative to the package of
    // AbstractPropertiesToYamlConverterJob.
    try (InputStream is = AbstractPropertiesToYamlConverterJob.class.getResourceAsStream(csvFile))
    {
      // The first line is taken as the header and empty lines are ignored; two lines with the same
      // database name make toMap throw IllegalStateException.
      return new String(is.readAllBytes(), StandardCharsets.UTF_8)
              .lines().skip(1) // csv header
              .filter(line -> !line.isEmpty())
              .map(CsvConversionInfo::new)
              .collect(Collectors.toMap(info -> info.dbName,
                             info -> IPropertyConverter.of(info.configName, info.defaultValue)));

    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static final class CsvConversionInfo
  {

    private static final int CSV_DB_NAME = 0;
    private static final int CSV_CONFIG_NAME = 1;
    private static final int CSV_DEFAULT_VALUE = 2;

    private final String dbName;
    private final String configName;
    private final String defaultValue;

    private CsvConversionInfo(String line)
    {
      // Splitting into at most three tokens keeps commas inside the default value, e.g. a,b,"x,y"
      // gives a, b and "x,y"; empty fields are kept, and each line needs at least two commas.
      this(StringUtils.splitPreserveAllTokens(line, ",", 3));
    }

    private CsvConversionInfo(String[] tokens)
    {
      this.dbName = tokens[CSV_DB_NAME];
      this.configName = tokens[CSV_CONFIG_NAME];
      // Surrounding double quotes are removed, so "x,y" becomes x,y.
      this.defaultValue = StringUtils.unwrap(tokens[CSV_DEFAULT_VALUE], '"');
    }

  }

  /**
   * Converts a time value in milliseconds to a LocalTime string.
   *
   */
  protected static class LocalTimeConverter extends IPropertyConverter.DefaultConverter
  {
    public LocalTimeConverter(String configName, String defaultValue)
    {
      super(configName, defaultValue);
    }

    @Override
    String convertValue(String value, boolean encrypt)
    {
      // Milliseconds are truncated to whole seconds, e.g. "3600000" gives 3600 and "01:00"; an
      // unparsable value falls back to 1000, giving "00:00:01", and values outside one day are
      // rejected by LocalTime.
      long seondsOfDay = NumberUtils.toLong(value, 1000) / 1000;
      return LocalTime.ofSecondOfDay(seondsOfDay).toString();
    }
  }

}
