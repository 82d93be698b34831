/*
 * Collects the parameter names sent to the web service, grouped by request: forecast, search, and
 * the push register, count, list and config calls. Many strings repeat across groups, such as lat,
 * lon, token and lang, yet each group keeps its own constants, so one request's names can change
 * without touching another's.
 */
package com.alletia.meteoalarm.datamanager;

public class ParamsWS {

  // Previsions
  public final static String PARAM_PREVISIO_LAT = "lat";
  public final static String PARAM_PREVISIO_LON = "lon";
  public final static String PARAM_PREVISIO_TOKEN = "token";
  public final static String PARAM_PREVISIO_LANG = "lang";
  public final static String PARAM_PREVISIO_OS = "os";
  public final static String PARAM_PREVISIO_SCREEN = "screen";

  // Search
  public final static String PARAM_SEARCH_LAT = "lat";
  public final static String PARAM_SEARCH_LON = "lon";
  /**
   * Search is the only group with a free-text query parameter.
   */
  public final static String PARAM_SEARCH_QUERY = "query";
  public final static String PARAM_SEARCH_TOKEN = "token";
  public final static String PARAM_SEARCH_LANG = "lang";

  // Push
  public static final String PARAM_PUSH_REGISTER_PLATFORM = "platform";
  /**
   * Register sends the push registration id under "did", beside the device id under "udid" that
   * the count, list and config groups send too.
   */
  public static final String PARAM_PUSH_REGISTER_DID = "did";
  public static final String PARAM_PUSH_REGISTER_CONFIG_UDID = "udid";
  public static final String PARAM_PUSH_REGISTER_CONFIG_TOKEN = "token";
  public static final String PARAM_PUSH_REGISTER_CONFIG_LANG = "lang";

  /**
   * Count and list send the same five names: udid, token, lang, lat and lon.
   */
  public final static String PARAM_PUSH_COUNT_UDID = "udid";
  public final static String PARAM_PUSH_COUNT_TOKEN = "token";
  public final static String PARAM_PUSH_COUNT_LANG = "lang";
  public final static String PARAM_PUSH_COUNT_LAT = "lat";
  public final static String PARAM_PUSH_COUNT_LON = "lon";

  public final static String PARAM_PUSH_LIST_UDID = "udid";
  public final static String PARAM_PUSH_LIST_TOKEN = "token";
  public final static String PARAM_PUSH_LIST_LANG = "lang";
  public final static String PARAM_PUSH_LIST_LAT = "lat";
  public final static String PARAM_PUSH_LIST_LON = "lon";

  public final static String PARAM_PUSH_CONFIG_UDID = "udid";
  public final static String PARAM_PUSH_CONFIG_TOKEN = "token";
  public final static String PARAM_PUSH_CONFIG_LANG = "lang";
  /**
   * Only the config group sends freq and hour, next to the usual coordinates.
   */
  public final static String PARAM_PUSH_CONFIG_FREQ = "freq";
  public final static String PARAM_PUSH_CONFIG_HOUR = "hour";
  public final static String PARAM_PUSH_CONFIG_LAT = "lat";
  public final static String PARAM_PUSH_CONFIG_LON = "lon";

}
