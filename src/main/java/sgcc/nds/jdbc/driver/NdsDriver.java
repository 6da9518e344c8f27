/*
 * Registers itself with DriverManager when the class loads, parses jdbc:nds URLs into Properties
 * and opens NdsConnection objects. parseURL is shared by connect, acceptsURL and getPropertyInfo,
 * and a null from it means the URL is not accepted. connect reads the parsed options, checks the
 * logging and encryption settings, asks every listed host for a cost over a short-lived
 * NdsDbAccess in getServerCost, and connects to the host with the lowest cost. The trace object
 * sits in a static field that every constructor call replaces, and each connection receives the
 * current one.
 */
package sgcc.nds.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import sgcc.nds.jdbc.dbaccess.NdsDbAccess;
import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.util.common.Convertion;

public class NdsDriver
  implements Driver
{
  /**
   * Shared by all instances and handed to every NdsDbAccess and NdsConnection created here.
   */
  private static NdsTrace ndsTrace = null;

  static {
    // Registering in the static block means loading the class is enough for DriverManager to find
    // the driver; a failure is only printed.
    try {
      DriverManager.registerDriver(new NdsDriver());
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public NdsDriver() { ndsTrace = new NdsTrace(); }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    Properties props = null;

    if ((props = parseURL(url, info)) == null) {
      return null;
    }
    String hostnum_str = props.getProperty("hostnum", "1");
    // hostnum is the number of hosts that parseURL found in the URL.
    int hostnum = Integer.parseInt(hostnum_str);
    // Query values from the URL win over entries in info, because parseURL builds its Properties
    // with info as defaults; these fallbacks apply when neither has the key.
    String appname = props.getProperty("appname", "test");
    String database = props.getProperty("dbName", "");
    String user = props.getProperty("user", "SYSDBA");
    String passwd = props.getProperty("password", "");

    String server_cert_path = props.getProperty("server_cert_path");
    String jdbc_p12_path = props.getProperty("jdbc_p12_path");
    boolean send_encrypt = Boolean.parseBoolean(props.getProperty("send_encrypt", "false"));
    boolean recv_decrypt = Boolean.parseBoolean(props.getProperty("recv_decrypt", "false"));
    // parseURL turned every colon outside brackets into ';', query included, so the paths get
    // their colons back, e.g. C;/certs/a.p12 becomes C:/certs/a.p12.
    if (server_cert_path != null) {
      server_cert_path = server_cert_path.replace(";", ":");
    }

    if (jdbc_p12_path != null) {
      jdbc_p12_path = jdbc_p12_path.replace(";", ":");
    }

    String errorlogInfoStr = null;
    String[] errorlogInfo = null;
    String errorLevelStr = props.getProperty("errorLevel");
    int logLevel;

    // errorLogInfo is allowed only with errorLevel "online", and is required there. The level is
    // compared ignoring case.
    if (errorLevelStr == null) {
      if (props.containsKey("errorLogInfo")) {
        throw new SQLException("jdbc url error : has errorlogInfo but no errorLevel");
      }
      // No errorLevel gives -1; the accepted levels map to full 0, noResultSet 1, noJDBC 2 and
      // online 3, and the number goes to NdsConnection.
      logLevel = -1;
    }
    else if (errorLevelStr.equalsIgnoreCase("full")) {
      if (props.containsKey("errorLogInfo")) {
        throw new SQLException("jdbc url error : has errorlogInfo but errorLevel is full");
      }
      logLevel = 0;
    }
    else if (errorLevelStr.equalsIgnoreCase("noresultset")) {
      if (props.containsKey("errorLogInfo")) {
        throw new SQLException("jdbc url error : has errorlogInfo but errorLevel is noResultSet");
      }
      logLevel = 1;
    }
    else if (errorLevelStr.equalsIgnoreCase("nojdbc")) {
      if (props.containsKey("errorLogInfo")) {
        throw new SQLException("jdbc url error : has errorlogInfo but errorLevel is noJDBC");
      }
      logLevel = 2;
    }
    else if (errorLevelStr.equalsIgnoreCase("online")) {
      errorlogInfoStr = props.getProperty("errorLogInfo");
      if (errorlogInfoStr == null) {
        throw new SQLException("jdbc url error : no errorlogInfo but logLevel = onLine");
      }

      // Empty entries are refused up front because StringTokenizer would silently skip them, e.g.
      // "a,,b" is refused while "a, b" gives ["a", "b"].
      if (errorlogInfoStr.endsWith(",")) {
        throw new SQLException("jdbc url error : errorlogInfo is invalid");
      }
      if (errorlogInfoStr.startsWith(",")) {
        throw new SQLException("jdbc url error : errorlogInfo is invalid");
      }
      if (errorlogInfoStr.indexOf(",,") != -1) {
        throw new SQLException("jdbc url error : errorlogInfo is invalid");
      }
      int index = 0;
      StringTokenizer token = new StringTokenizer(errorlogInfoStr, ",");
      errorlogInfo = new String[token.countTokens()];
      while (token.hasMoreElements()) {
        String v = token.nextToken().trim();
        if (v.equals("")) {
          throw new SQLException("jdbc url error : errorlogInfo is invalid");
        }
        errorlogInfo[index++] = v;
      }
      logLevel = 3;
    }
    else {
      throw new SQLException("jdbc url error : logLevel is invalid");
    }

    // encrypted traffic needs both the server certificate and the client keystore
    if (((recv_decrypt) || (send_encrypt)) && ((server_cert_path == null) || (jdbc_p12_path == null)))
    {
      throw new SQLException("invalid url");
    }

    // connect to the host reporting the lowest cost
    int min_host_index = 1;
    int min_cost = -1;
    // Hosts answering -1 are skipped and a tie keeps the earlier host, e.g. costs 5, -1, 3 pick
    // host 3; if every host fails, min_host_index stays 1 and the first host is used. Missing host
    // and port entries default to localhost and 18600.
    for (int i = 1; i <= hostnum; i++) {
      String host = props.getProperty("host" + i, "localhost");
      String port = props.getProperty("port" + i, String.valueOf(18600));
      int cost = getServerCost(host, port, send_encrypt, recv_decrypt, server_cert_path, jdbc_p12_path);

      if ((cost == -1) || ((min_cost != -1) && (cost >= min_cost)))
        continue;
      min_cost = cost;
      min_host_index = i;
    }

    String host = props.getProperty("host" + min_host_index, "localhost");
    String port = props.getProperty("port" + min_host_index, String.valueOf(18600));
    return new NdsConnection(url, host, port, user, passwd, database, appname, props, send_encrypt, recv_decrypt, server_cert_path, jdbc_p12_path, ndsTrace, logLevel, errorlogInfo);
  }

  /**
   * Opens a separate connection to one host, sends command 8 with a 10-byte message and reads the
   * reply; the cost is the int at offset 40 of a reply exactly 44 bytes long whose int at offset
   * 26 is 0. Any other reply, or any exception, gives -1, and the connection is closed on every
   * path.
   */
  private int getServerCost(String host, String port, boolean send_encrypt, boolean recv_decrypt, String server_cert_path, String jdbc_p12_path)
  {
    NdsMsg msg = new NdsMsg();
    int cost = 0;
    int offset = 10;
    int sqlcode;
    byte[] buf = new byte[9437184];

    NdsDbAccess dbaccess = null;
    try
    {
      dbaccess = new NdsDbAccess(host, port, send_encrypt, recv_decrypt, server_cert_path, jdbc_p12_path, ndsTrace, -1);

      msg.setCmd(8);
      msg.setLength(offset);

      dbaccess.packet.sendMessage(8, msg.getBuffer(), 0, msg.getLength());
      int len = dbaccess.packet.readPacketHeader();
      // A header length below zero or above the 9437184-byte buffer is refused before the body is
      // read.
      if ((len < 0) || (len > buf.length)) {
        dbaccess.close();
        return -1;
      }
      int bodylen = dbaccess.packet.readMessage(buf, 0, buf.length);
      if (bodylen != 44) {
        dbaccess.close();
        return -1;
      }
      sqlcode = Convertion.getInt(buf, 26);
      if (sqlcode != 0) {
        dbaccess.close();
        return -1;
      }
      offset = 40;
      cost = Convertion.getInt(buf, offset);
      dbaccess.close();
    } catch (Exception ex) {
      if (dbaccess != null) {
        dbaccess.close();
      }
      return -1;
    }

    return cost;
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // Accepts exactly the URLs parseURL can parse; no defaults are passed, so only the URL counts.
    if (parseURL(url, null) != null) {
      return true;
    }

    return false;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    // A URL that parseURL refuses, null included, leaves the caller's values. HOST and PORT are
    // those of the first host.
    Properties props = parseURL(url, info);
    info = props == null ? new Properties(info) : props;

    // HOST, DBNAME, user and password have no fallback here and can be null; PORT falls back to
    // 18600.
    DriverPropertyInfo hostProp = new DriverPropertyInfo("HOST", info.getProperty("host1"));

    hostProp.required = true;
    DriverPropertyInfo portProp = new DriverPropertyInfo("PORT", info.getProperty("port1", String.valueOf(18600)));

    portProp.required = false;
    DriverPropertyInfo dbProp = new DriverPropertyInfo("DBNAME", info.getProperty("dbName"));
    dbProp.required = false;

    DriverPropertyInfo userProp = new DriverPropertyInfo("user", info.getProperty("user"));
    userProp.required = true;
    DriverPropertyInfo passwordProp = new DriverPropertyInfo("password", info.getProperty("password"));

    passwordProp.required = true;

    DriverPropertyInfo[] dpi = { hostProp, portProp, dbProp, userProp, passwordProp };

    return dpi;
  }

  @Override
  public int getMajorVersion() { return 3; }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() { return true; }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }

  /**
   * Returns the URL's settings as host<n>, port<n>, hostnum, dbName and every query key, layered
   * over defaults, or null for a null, foreign or malformed URL; every non-null result carries
   * hostnum.
   */
  public Properties parseURL(String url, Properties defaults)
  {
    Properties urlProps = new Properties(defaults);
    int hostnum = 1;

    if (url == null) {
      return null;
    }
    // bracketed parts keep their colons; all other colons become ';'
    String[] pieces = url.split("\\[");
    pieces[0] = pieces[0].replaceAll(":", ";");
    url = pieces[0];
    for (int i = 1; i < pieces.length; i++) {
      String[] bracketedAndRest = pieces[i].split("]", -1);
      if (bracketedAndRest.length < 2 || bracketedAndRest[1] == null)
        return null;
      bracketedAndRest[1] = bracketedAndRest[1].replaceAll(":", ";");
      url = url + bracketedAndRest[0] + bracketedAndRest[1];
    }

    int index = url.indexOf("?");

    if (index != -1) {
      String query = url.substring(index + 1, url.length());
      url = url.substring(0, index);

      // Each query pair needs a non-empty value, or the whole URL is refused. Values keep their
      // case.
      StringTokenizer queryParams = new StringTokenizer(query, "&");
      while (queryParams.hasMoreTokens()) {
        StringTokenizer vp = new StringTokenizer(queryParams.nextToken(), "=");

        // Each pair is split on '=', so "a=b=c" stores a as b, and a pair without a value such as
        // "a=" refuses the URL; empty pairs from "&&" are skipped by the tokenizer.
        String param = vp.nextToken().trim();

        if (!vp.hasMoreTokens()) {
          return null;
        }
        String value = vp.nextToken().trim();

        if (value.equals("")) {
          return null;
        }

        urlProps.put(param, value);
      }
    }

    // Returning the delimiters as tokens lets the checks below see each ';', '/' and ',' and so
    // verify the URL's shape.
    StringTokenizer st = new StringTokenizer(url, ";/,", true);
    if (st.hasMoreTokens()) {
      // The prefix must be jdbc ; nds ; / / in that order, with jdbc and nds compared ignoring
      // case; any other token refuses the URL.
      String protocol = st.nextToken();
      if (protocol != null) {
        if (!protocol.equalsIgnoreCase("jdbc")) {
          return null;
        }
        if (st.hasMoreTokens()) {
          String colon = st.nextToken();
          if (colon != null) {
            if (!colon.equals(";")) {
              return null;
            }
            if (st.hasMoreTokens()) {
              String subProto = st.nextToken();
              if (subProto != null) {
                if (!subProto.equalsIgnoreCase("nds")) {
                  return null;
                }
                if (st.hasMoreTokens()) {
                  String colon1 = st.nextToken();
                  if (colon1 != null)
                  {
                    if (!colon1.equals(";")) {
                      return null;
                    }
                    if (st.hasMoreTokens()) {
                      String slash = st.nextToken();
                      String slash2 = "";
                      if (st.hasMoreTokens()) {
                        slash2 = st.nextToken();
                      }
                      if ((slash != null) && (slash2 != null)) {
                        if ((!slash.equals("/")) || 
                          (!slash2.equals("/"))) {
                          return null;
                        }
                        // host[;port][,host[;port]...][/dbName]
                        while (st.hasMoreTokens())
                        {
                          String token = st.nextToken();

                          if (token == null) {
                            return null;
                          }

                          if ((!token.equals(";")) && (!token.equals("/")))
                          {
                            urlProps.put("host" + hostnum, token.trim());

                            if (!st.hasMoreTokens()) {
                              // A URL that ends right after a host gives it port 18600.
                              urlProps.put("port" + hostnum, String.valueOf(18600));
                              urlProps.put("hostnum", String.valueOf(hostnum));

                              return urlProps;
                            }

                            token = st.nextToken();

                          }

                          if ((token.equals(";")) && (st.hasMoreTokens())) {
                            token = st.nextToken();
                            // A port is stored only after ';'; a host followed directly by ',' or
                            // '/' gets no port<n>, and connect then uses 18600, e.g. "a,b;1" gives
                            // port2 1 and no port1.
                            urlProps.put("port" + hostnum, token.trim());
                            if (st.hasMoreTokens()) {
                              token = st.nextToken();
                            }
                          }

                          // Each comma moves to the next host number, so "a,b" ends with hostnum 2.
                          if (token.equals(",")) {
                            ++hostnum;
                          }
                          else if (!token.equals("/")) {
                            // Any other token is allowed only as the last one; otherwise the URL
                            // is refused, e.g. "h;1;x".
                            if (st.hasMoreTokens()) {
                              return null;
                            }

                          }
                          else
                          {
                            urlProps.put("hostnum", String.valueOf(hostnum));

                            if (st.hasMoreTokens()) {
                              token = st.nextToken();
                              urlProps.put("dbName", token.trim());
                              if (st.hasMoreTokens()) {
                                return null;
                              }
                              return urlProps;
                            }

                            urlProps.put("dbName", ""); return urlProps;
                          }
                        }
                        // A URL without '/' leaves dbName unset, and connect then uses "".
                        urlProps.put("hostnum", String.valueOf(hostnum));
                        return urlProps;
                      }
                      return null;
                    }
                    return null;
                  }

                  return null;
                }
                return null;
              }
              return null;
            }
            return null;
          }
          return null;
        }
        return null;
      }
      return null;
    }
    return null;
  }
}
