/*
 * Loading the class registers one driver instance with DriverManager. Both connect and
 * getPropertyInfo go through settings, which merges the caller's Properties with the URL's
 * Name=Value pairs, so the two calls see the same values. connect copies the merged map into a
 * Properties and passes it, with the raw URL, to OneDriveConnection. URLs meant for other drivers
 * get null back.
 */
package cdata.jdbc.onedrive;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The JDBC driver: opens a OneDriveConnection for a jdbc:onedrive:Name=Value;... URL (names
 * ignoring case, values quoted with ' or " to hold ';'), the URL's settings over the Properties given.
 */
public class OneDriveDriver implements Driver {
  /**
   * URLs must begin with exactly this text; acceptsURL uses a case-sensitive startsWith, so
   * JDBC:ONEDRIVE: is not accepted.
   */
  static final String PREFIX = "jdbc:onedrive:";
  static final int MAJOR = 1, MINOR = 0;

  static {
    try {
      // Runs once when the class is initialized, so loading the class is enough to register the
      // driver; a failure here aborts class initialization.
      DriverManager.registerDriver(new OneDriveDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null rather than throwing lets DriverManager go on to the next registered
      // driver.
      return null;
    }
    Properties settings = new Properties();
    settings.putAll(settings(url, info));
    return new OneDriveConnection(url, settings);
  }

  public boolean acceptsURL(String url) throws SQLException {
    if (url == null) {
      throw new SQLException("No URL given");
    }
    return url.startsWith(PREFIX);
  }

  /** The Properties given, then the URL's Name=Value pairs over them, by name ignoring case. */
  static Map<String, String> settings(String url, Properties info) throws SQLException {
    // Keys compare ignoring case, so a URL's authscheme replaces a given AuthScheme; TreeMap keeps
    // the key's first spelling and only swaps the value.
    Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        settings.put(name, info.getProperty(name));
      }
    }
    String text = url.substring(PREFIX.length());
    for (int i = 0; i < text.length(); ) {
      // Each pass reads one segment up to the next ';' or the end of text; an '=' found past end
      // belongs to a later segment, so this segment has none.
      int equals = text.indexOf('=', i), end = text.indexOf(';', i) < 0 ? text.length() : text.indexOf(';', i);
      // A segment without '=' gets a null name and is allowed only when blank, as with a trailing
      // ';' or an empty ';;'.
      String name = equals < 0 || equals > end ? null : text.substring(i, equals).trim();
      String value = name == null ? text.substring(i, end).trim() : text.substring(equals + 1, end).trim();
      if (name != null && !value.isEmpty() && (value.charAt(0) == '\'' || value.charAt(0) == '"')) {
        char quote = value.charAt(0);
        StringBuilder quoted = new StringBuilder();
        // Scans from the character after the opening quote; a doubled quote stands for one quote,
        // so 'it''s' gives it's, and a ';' inside the quotes is kept. The loop stops at the first
        // single quote, and running off the end throws.
        for (i = text.indexOf(quote, equals) + 1; i >= text.length() || text.charAt(i) != quote || text.startsWith("" + quote + quote, i); i++) {
          if (i >= text.length()) {
            throw new SQLException("Unclosed quote in the value of " + name, "08001");
          }
          i += text.startsWith("" + quote + quote, i) ? 1 : 0;
          quoted.append(text.charAt(i));
        }
        // The segment end is found again from the closing quote, since the ';' found earlier may
        // have been inside the quotes.
        end = text.indexOf(';', i) < 0 ? text.length() : text.indexOf(';', i);
        // Only blanks may follow the closing quote; anything else leaves value null, which is
        // rejected below.
        value = text.substring(i + 1, end).isBlank() ? quoted.toString() : null;
      }
      // An empty unquoted value such as Name= passes this check and is stored as an empty string.
      if (name == null ? !value.isEmpty() : name.isEmpty() || value == null) {
        throw new SQLException("Invalid connection setting: " + text.substring(i, end), "08001");
      }
      if (name != null) {
        settings.put(name, value);
      }
      // Skips the ';'; at the end of text this steps past the length and ends the loop.
      i = end + 1;
    }
    return settings;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    String[] names = {"AuthScheme", "OAuthAccessToken", "OAuthClientId", "OAuthClientSecret", "AzureTenant", "GraphRoot"};
    // A URL with another prefix gives all six names with null values, while a null URL throws from
    // acceptsURL.
    Map<String, String> settings = acceptsURL(url) ? settings(url, info) : Map.of();
    DriverPropertyInfo[] properties = new DriverPropertyInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      properties[i] = new DriverPropertyInfo(names[i], settings.get(names[i]));
    }
    return properties;
  }

  public int getMajorVersion() { return MAJOR; }
  public int getMinorVersion() { return MINOR; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException("No logger"); }
}
