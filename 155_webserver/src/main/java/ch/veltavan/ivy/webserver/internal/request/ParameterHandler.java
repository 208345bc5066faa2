package ch.veltavan.ivy.webserver.internal.request;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads the parameters of a request: those of its query string and those of a multipart form body,
 * whose uploaded files are stored in a directory. A parameter given once has a single value, one
 * given several times an array of its values.
 */
public final class ParameterHandler
{
  private ParameterHandler()
  {
  }

  /**
   * @param request the request
   * @return the parameters of the query string only (values are String arrays)
   */
  public static Map<String, Object> getHttpGetParameters(HttpServletRequest request)
  {
    Map<String, Object> parameters = new LinkedHashMap<>();
    String query = request.getQueryString();
    if (StringUtils.isEmpty(query))
    {
      return parameters;
    }
    String encoding = StringUtils.defaultIfEmpty(request.getCharacterEncoding(), StandardCharsets.UTF_8.name());
    for (String pair : query.split("&"))
    {
      if (pair.isEmpty())
      {
        continue;
      }
      String name = decode(StringUtils.substringBefore(pair, "="), encoding);
      String value = pair.contains("=") ? decode(StringUtils.substringAfter(pair, "="), encoding) : "";
      String[] values = (String[]) parameters.get(name);
      parameters.put(name, values == null ? new String[] {value} : append(values, value));
    }
    return parameters;
  }

  /**
   * @param request the request
   * @return the parameters of the query string and of a form-encoded body (values are String arrays)
   */
  public static Map<String, String[]> getParameters(HttpServletRequest request)
  {
    return request.getParameterMap();
  }

  /**
   * @param request a request with a multipart form body
   * @param fileUploadDirectory directory to store the uploaded files in
   * @return the parameters of the query string and of the body; an uploaded file is given as the
   *         {@link File} it was stored in
   * @throws IOException if the body can not be read or a file not be stored
   */
  public static Map<String, Object> getHttpPostAndGetParametersAndPostedFiles(HttpServletRequest request,
          File fileUploadDirectory) throws IOException
  {
    Map<String, Object> parameters = getHttpGetParameters(request);
    ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
    String encoding = StringUtils.defaultIfEmpty(request.getCharacterEncoding(), StandardCharsets.UTF_8.name());
    try
    {
      for (FileItem item : upload.parseRequest(request))
      {
        Object value;
        if (item.isFormField())
        {
          value = item.getString(encoding);
        }
        else
        {
          value = store(item, fileUploadDirectory);
        }
        add(parameters, item.getFieldName(), value);
      }
    }
    catch (FileUploadException ex)
    {
      throw new IOException("Could not read multipart form data", ex);
    }
    return parameters;
  }

  private static Object store(FileItem item, File directory) throws IOException
  {
    // only the name of the file, never a path the client sent
    String name = FilenameUtils.getName(item.getName());
    if (StringUtils.isBlank(name))
    {
      return "";
    }
    Files.createDirectories(directory.toPath());
    File file = new File(directory, name);
    try
    {
      item.write(file);
    }
    catch (Exception ex)
    {
      throw new IOException("Could not store uploaded file " + file, ex);
    }
    finally
    {
      item.delete();
    }
    return file;
  }

  private static void add(Map<String, Object> parameters, String name, Object value)
  {
    Object existing = parameters.get(name);
    if (existing == null)
    {
      parameters.put(name, value);
    }
    else if (existing.getClass().isArray() && existing.getClass().getComponentType() == value.getClass())
    {
      parameters.put(name, append((Object[]) existing, value));
    }
    else if (existing.getClass() == value.getClass())
    {
      Object[] values = (Object[]) Array.newInstance(value.getClass(), 2);
      values[0] = existing;
      values[1] = value;
      parameters.put(name, values);
    }
    else
    {
      Object[] values = existing.getClass().isArray() ? (Object[]) existing : new Object[] {existing};
      Object[] mixed = new Object[values.length + 1];
      System.arraycopy(values, 0, mixed, 0, values.length);
      mixed[values.length] = value;
      parameters.put(name, mixed);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] append(T[] values, T value)
  {
    T[] newValues = (T[]) Array.newInstance(values.getClass().getComponentType(), values.length + 1);
    System.arraycopy(values, 0, newValues, 0, values.length);
    newValues[values.length] = value;
    return newValues;
  }

  private static String decode(String text, String encoding)
  {
    try
    {
      return URLDecoder.decode(text, encoding);
    }
    catch (UnsupportedEncodingException ex)
    {
      return decode(text, StandardCharsets.UTF_8.name());
    }
    catch (IllegalArgumentException ex)
    {
      // a malformed escape is kept as it was sent
      return text;
    }
  }
}
