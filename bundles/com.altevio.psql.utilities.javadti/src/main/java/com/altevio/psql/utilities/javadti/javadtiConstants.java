/*
 * Declares integer constants used with the javadti calls, each read once from a javadtiJNI getter
 * when the interface is initialized instead of being written as a literal.
 */
package com.altevio.psql.utilities.javadti;

public interface javadtiConstants {
  /**
   * Because every initializer is a method call, none of these is a compile-time constant: the
   * values are not inlined into other classes, cannot serve as switch case labels, and a getter
   * that throws makes the interface's initialization fail with ExceptionInInitializerError.
   */
  public final static int TARGET_SIZE = javadtiJNI.get_TARGET_SIZE();
  public final static int P_MAX_COMM_PROTOCOLS = javadtiJNI.get_P_MAX_COMM_PROTOCOLS();
  public final static int MAXLEN_HOSTNAME = javadtiJNI.get_MAXLEN_HOSTNAME();
  public final static int SQL_MAX_DSN_LENGTH = javadtiJNI.get_SQL_MAX_DSN_LENGTH();
  public final static int MAXLEN_LAM_APP_DESC = javadtiJNI.get_MAXLEN_LAM_APP_DESC();
  public final static int MAXLEN_LAM_IP = javadtiJNI.get_MAXLEN_LAM_IP();
  public final static int MAXLEN_LAM_USER_NAME = javadtiJNI.get_MAXLEN_LAM_USER_NAME();
  public final static int P_MAX_NAME_SIZE = javadtiJNI.get_P_MAX_NAME_SIZE();
  /**
   * These int flags are widened when passed as the long dwFlags or dwSetFlags of javadti's
   * database calls.
   */
  public final static int P_DBFLAG_BOUND = javadtiJNI.get_P_DBFLAG_BOUND();
  public final static int P_DBFLAG_RI = javadtiJNI.get_P_DBFLAG_RI();
  public final static int P_DBFLAG_CREATE_DDF = javadtiJNI.get_P_DBFLAG_CREATE_DDF();
  public final static int P_DBFLAG_NA = javadtiJNI.get_P_DBFLAG_NA();
  public final static int P_DBFLAG_DBSEC_AUTHENTICATION = javadtiJNI.get_P_DBFLAG_DBSEC_AUTHENTICATION();
  public final static int P_DBFLAG_DBSEC_AUTHORIZATION = javadtiJNI.get_P_DBFLAG_DBSEC_AUTHORIZATION();
  public final static int P_DBFLAG_LONGMETADATA = javadtiJNI.get_P_DBFLAG_LONGMETADATA();
  public final static int P_DBCODEPAGE_NA = javadtiJNI.get_P_DBCODEPAGE_NA();
  public final static int P_DBCODEPAGE_UTF8 = javadtiJNI.get_P_DBCODEPAGE_UTF8();
  public final static int P_MAX_CATEGORY_NAME_LENGTH = javadtiJNI.get_P_MAX_CATEGORY_NAME_LENGTH();
  public final static int TABLESTAT_TABLENAME_LEN = javadtiJNI.get_TABLESTAT_TABLENAME_LEN();
  public final static int TABLESTAT_LOCATION_PATH_LEN = javadtiJNI.get_TABLESTAT_LOCATION_PATH_LEN();
  public final static int P_MAX_VALUE_NAME_LENGTH = javadtiJNI.get_P_MAX_VALUE_NAME_LENGTH();
  /**
   * The PVSETTING_* values must be compared with if tests rather than switch cases, since they are
   * not constant expressions.
   */
  public final static int PVSETTING_BOOLEAN = javadtiJNI.get_PVSETTING_BOOLEAN();
  public final static int PVSETTING_LONG = javadtiJNI.get_PVSETTING_LONG();
  public final static int PVSETTING_STRING = javadtiJNI.get_PVSETTING_STRING();
  public final static int PVSETTING_SINGLE_SEL = javadtiJNI.get_PVSETTING_SINGLE_SEL();
  public final static int PVSETTING_MULTI_SEL = javadtiJNI.get_PVSETTING_MULTI_SEL();
  /**
   * The DSNFLAG_* values fit the int flags parameter of the DSN create and modify calls without
   * conversion.
   */
  public final static int DSNFLAG_DEFAULT = javadtiJNI.get_DSNFLAG_DEFAULT();
  public final static int DSNFLAG_OEMANSI = javadtiJNI.get_DSNFLAG_OEMANSI();
  public final static int DSNFLAG_AUTO = javadtiJNI.get_DSNFLAG_AUTO();
  public final static int PVRANK_NORMAL = javadtiJNI.get_PVRANK_NORMAL();
  public final static int PVRANK_ADVANCED = javadtiJNI.get_PVRANK_ADVANCED();
  public final static int BUFFER_SIZE = javadtiJNI.get_BUFFER_SIZE();
}
