/*
 * Gives code in the com.altevio.psql.utilities.javadti package its entry points into a native
 * library; the class has no access modifier, so only code in that package can reach it. The
 * declarations take four shapes: int getters with no arguments, set_ and get_ pairs that move one
 * field of a native struct addressed by a long, new_ and delete_ pairs that allocate and free
 * those structs, and JPv calls that return an int. Data goes in as primitives, Strings and long
 * addresses. It comes back through that int, through get_ calls on an address, or through arrays
 * that native code writes into. Where a JPv call takes a struct address, this shape implies a
 * sequence: new_, the call, a status check, get_ reads, and delete_ last.
 */
package com.altevio.psql.utilities.javadti;

/**
 * Every method here is a static native entry point with no Java body, so nothing on the Java side
 * checks arguments, ranges, nulls or handle types before native code runs. The native library must
 * already be loaded when the first method is called, or the JVM throws UnsatisfiedLinkError. No
 * method is synchronized and the class keeps no fields, so any locking around concurrent calls is
 * up to the caller.
 */
class javadtiJNI {
  /**
   * The parameterless int getters read their values from native code on every call rather than
   * compiling them into Java constants, so the Java side always sees what the loaded library
   * defines. Each call still crosses JNI, so a caller that needs a value often can keep it after
   * the first read.
   */
  public final static native int get_TARGET_SIZE();
  /**
   * Nothing in Java ties this value to the index taken by PVCOMMSTATEX_getNprotocolStat. A caller
   * who wants it as an upper bound must compare against it in its own code, for example by
   * stopping a loop when i reaches the returned count.
   */
  public final static native int get_P_MAX_COMM_PROTOCOLS();
  /**
   * The MAXLEN_ and _LENGTH getters return plain int sizes. Whether a size counts a terminating
   * byte is decided in native code, so a caller sizing a byte[] from one should not assume either
   * way.
   */
  public final static native int get_MAXLEN_HOSTNAME();
  public final static native int get_SQL_MAX_DSN_LENGTH();
  public final static native int get_MAXLEN_LAM_APP_DESC();
  public final static native int get_MAXLEN_LAM_IP();
  public final static native int get_MAXLEN_LAM_USER_NAME();
  public final static native int get_P_MAX_NAME_SIZE();
  /**
   * The P_DBFLAG_ values come back as int, while JPvCreateDatabase takes a long and JPvGetDbFlags
   * fills a long[]. An int with its top bit set sign-extends when widened, so 0x80000000 becomes
   * 0xFFFFFFFF80000000L. Masking with 0xFFFFFFFFL keeps only the low 32 bits.
   */
  public final static native int get_P_DBFLAG_BOUND();
  public final static native int get_P_DBFLAG_RI();
  public final static native int get_P_DBFLAG_CREATE_DDF();
  public final static native int get_P_DBFLAG_NA();
  public final static native int get_P_DBFLAG_DBSEC_AUTHENTICATION();
  public final static native int get_P_DBFLAG_DBSEC_AUTHORIZATION();
  public final static native int get_P_DBFLAG_LONGMETADATA();
  /**
   * These share the int type of the slot JPvGetDbCodePage fills and of the trailing int taken by
   * JPvCreateDatabase2 and JPvModifyDatabase2. They can therefore be compared or passed with no
   * conversion.
   */
  public final static native int get_P_DBCODEPAGE_NA();
  public final static native int get_P_DBCODEPAGE_UTF8();
  public final static native int get_P_MAX_CATEGORY_NAME_LENGTH();
  /**
   * The TABLESTAT2 String setters take text of any length. Comparing a Java string against these
   * sizes before a call is the only length check that can happen on the Java side.
   */
  public final static native int get_TABLESTAT_TABLENAME_LEN();
  public final static native int get_TABLESTAT_LOCATION_PATH_LEN();
  /**
   * In all struct accessors the leading long is a raw native address, not a Java object. Java
   * cannot tell which struct it points to, so a handle for one struct type passed to another
   * type's accessor compiles and runs against the wrong layout.
   */
  public final static native void set_PVCLIENTID_clientID(long jarg1, String jarg2);
  /**
   * The String is built from the native field on each call. Setting and then getting a value goes
   * through native memory twice, with no Java-side copy in between.
   */
  public final static native String get_PVCLIENTID_clientID(long jarg1);
  /**
   * Each int setter accepts any of the 2^32 Java int values, negatives included. Any narrowing to
   * a smaller native field happens on the native side, where a value that does not fit is not
   * reported back to Java.
   */
  public final static native void set_PVCLIENTID_serviceAgentID(long jarg1, int jarg2);
  public final static native int get_PVCLIENTID_serviceAgentID(long jarg1);
  public final static native void set_PVCLIENTID_taskNumber(long jarg1, int jarg2);
  public final static native int get_PVCLIENTID_taskNumber(long jarg1);
  /**
   * Like every new_ method here, this returns a native address the garbage collector never tracks
   * or reclaims. Each address should reach its matching delete_ call exactly once and must not be
   * used after that. A handle dropped without delete stays allocated for the life of the process.
   */
  public final static native long new_PVCLIENTID();
  /**
   * Passing 0 or an address already freed is not rejected in Java. A caller can overwrite its
   * stored long with 0 right after this returns, so that a later use of that variable is easy to
   * spot.
   */
  public final static native void delete_PVCLIENTID(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_clientSite(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTINFO_clientSite(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_clientPlatform(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTINFO_clientPlatform(long jarg1);
  /**
   * The address is exchanged as a Java String, with no format check on the Java side, so any text
   * reaches native code unchanged from Java's point of view.
   */
  public final static native void set_PVMKDECLIENTINFO_netAddress(long jarg1, String jarg2);
  public final static native String get_PVMKDECLIENTINFO_netAddress(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_numCursors(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTINFO_numCursors(long jarg1);
  /**
   * Counters such as recordsDeleted travel as Java long, which is signed 64-bit. Java has no
   * unsigned type, so a value with the top bit set reads as negative, and Long.toUnsignedString
   * shows it in unsigned form.
   */
  public final static native void set_PVMKDECLIENTINFO_recordsDeleted(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_recordsDeleted(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_recordsUpdated(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_recordsUpdated(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_recordsInserted(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_recordsInserted(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_recordsRead(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_recordsRead(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_diskAccesses(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_diskAccesses(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_cacheAccesses(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_cacheAccesses(long jarg1);
  /**
   * currentLocks uses the same long type as the other counters here, so the signed 64-bit reading
   * described for recordsDeleted applies to it as well.
   */
  public final static native void set_PVMKDECLIENTINFO_currentLocks(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_currentLocks(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_transState(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTINFO_transState(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_transLevel(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTINFO_transLevel(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_btrvID(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_btrvID(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_connectionNumber(long jarg1, long jarg2);
  public final static native long get_PVMKDECLIENTINFO_connectionNumber(long jarg1);
  public final static native void set_PVMKDECLIENTINFO_userName(long jarg1, String jarg2);
  public final static native String get_PVMKDECLIENTINFO_userName(long jarg1);
  public final static native long new_PVMKDECLIENTINFO();
  public final static native void delete_PVMKDECLIENTINFO(long jarg1);
  /**
   * A Java short holds -32768 to 32767. A value above 32767 must be cast before it can be set:
   * (short)40000 stores -25536 and reads back as -25536, and Short.toUnsignedInt turns it back
   * into 40000.
   */
  public final static native void set_PVMKDECLIENTHDLINFO_openMode(long jarg1, short jarg2);
  public final static native short get_PVMKDECLIENTHDLINFO_openMode(long jarg1);
  public final static native void set_PVMKDECLIENTHDLINFO_locksFlag(long jarg1, short jarg2);
  public final static native short get_PVMKDECLIENTHDLINFO_locksFlag(long jarg1);
  public final static native void set_PVMKDECLIENTHDLINFO_waitFlag(long jarg1, short jarg2);
  public final static native short get_PVMKDECLIENTHDLINFO_waitFlag(long jarg1);
  /**
   * transState is an int here but openMode, locksFlag and waitFlag are shorts. Code that handles
   * these fields together cannot share one setter helper without converting between the two types.
   */
  public final static native void set_PVMKDECLIENTHDLINFO_transState(long jarg1, int jarg2);
  public final static native int get_PVMKDECLIENTHDLINFO_transState(long jarg1);
  public final static native void set_PVMKDECLIENTHDLINFO_fileName(long jarg1, String jarg2);
  public final static native String get_PVMKDECLIENTHDLINFO_fileName(long jarg1);
  public final static native long new_PVMKDECLIENTHDLINFO();
  public final static native void delete_PVMKDECLIENTHDLINFO(long jarg1);
  /**
   * Current and peak counts in this struct are long, while the matching max fields are int. In cur
   * / max Java widens the int to long first, and integer division truncates. For example 3 of 8
   * gives 0, whereas 3 * 100 / 8 gives 37 as a whole percentage.
   */
  public final static native void set_PVMKDEUSAGEEX_currentLicensesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_currentLicensesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakLicensesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakLicensesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxLicenses(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxLicenses(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_curFilesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curFilesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakFilesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakFilesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxFiles(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxFiles(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_curHandlesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curHandlesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakHandlesInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakHandlesInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxHandles(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxHandles(long jarg1);
  /**
   * The transaction counters follow the same cur, peak and max pattern, so percentage arithmetic
   * on them needs the same long widening and multiply-before-divide order.
   */
  public final static native void set_PVMKDEUSAGEEX_curTransInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curTransInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakTransInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakTransInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxTrans(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxTrans(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_curClients(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curClients(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakClients(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakClients(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxClients(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxClients(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_curThreads(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curThreads(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakThreads(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakThreads(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_maxThreads(long jarg1, int jarg2);
  public final static native int get_PVMKDEUSAGEEX_maxThreads(long jarg1);
  /**
   * Unlike the license, file, handle, transaction, client and thread counters, locks have a
   * current and a peak accessor but no max one in this struct. A percentage-of-limit display
   * cannot be built for locks from these accessors alone.
   */
  public final static native void set_PVMKDEUSAGEEX_curLocksInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_curLocksInUse(long jarg1);
  public final static native void set_PVMKDEUSAGEEX_peakLocksInUse(long jarg1, long jarg2);
  public final static native long get_PVMKDEUSAGEEX_peakLocksInUse(long jarg1);
  public final static native long new_PVMKDEUSAGEEX();
  public final static native void delete_PVMKDEUSAGEEX(long jarg1);
  /**
   * protocolId is handed over as a bare long. Its meaning is set in native code, so Java code
   * should store and compare it rather than compute with it.
   */
  public final static native void set_PVCOMMPROTOCOLSTAT_protocolId(long jarg1, long jarg2);
  public final static native long get_PVCOMMPROTOCOLSTAT_protocolId(long jarg1);
  public final static native void set_PVCOMMPROTOCOLSTAT_totalRequestsProcessed(long jarg1, long jarg2);
  public final static native long get_PVCOMMPROTOCOLSTAT_totalRequestsProcessed(long jarg1);
  public final static native void set_PVCOMMPROTOCOLSTAT_currentRemoteSessions(long jarg1, long jarg2);
  public final static native long get_PVCOMMPROTOCOLSTAT_currentRemoteSessions(long jarg1);
  public final static native void set_PVCOMMPROTOCOLSTAT_peakRemoteSessions(long jarg1, long jarg2);
  public final static native long get_PVCOMMPROTOCOLSTAT_peakRemoteSessions(long jarg1);
  public final static native long new_PVCOMMPROTOCOLSTAT();
  public final static native void delete_PVCOMMPROTOCOLSTAT(long jarg1);
  public final static native void set_PVCOMMSTATEX_totalEngineRequestsProcessed(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_totalEngineRequestsProcessed(long jarg1);
  public final static native void set_PVCOMMSTATEX_currentQueuedRequests(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_currentQueuedRequests(long jarg1);
  public final static native void set_PVCOMMSTATEX_peakQueuedRequests(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_peakQueuedRequests(long jarg1);
  public final static native void set_PVCOMMSTATEX_maxQueuedRequests(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_maxQueuedRequests(long jarg1);
  public final static native void set_PVCOMMSTATEX_currentRemoteSessions(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_currentRemoteSessions(long jarg1);
  public final static native void set_PVCOMMSTATEX_peakRemoteSessions(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_peakRemoteSessions(long jarg1);
  public final static native void set_PVCOMMSTATEX_maxRemoteSessions(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_maxRemoteSessions(long jarg1);
  public final static native void set_PVCOMMSTATEX_currentActiveThreads(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_currentActiveThreads(long jarg1);
  public final static native void set_PVCOMMSTATEX_peakActiveThreads(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_peakActiveThreads(long jarg1);
  public final static native void set_PVCOMMSTATEX_maxActiveThreads(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_maxActiveThreads(long jarg1);
  /**
   * No Java code ties this count to the index passed to PVCOMMSTATEX_getNprotocolStat or to
   * P_MAX_COMM_PROTOCOLS. A caller iterating protocol entries must choose and apply that limit
   * itself.
   */
  public final static native void set_PVCOMMSTATEX_numProtocols(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_numProtocols(long jarg1);
  public final static native void set_PVCOMMSTATEX_totalTimeouts(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_totalTimeouts(long jarg1);
  public final static native void set_PVCOMMSTATEX_totalRecoveries(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_totalRecoveries(long jarg1);
  /**
   * protocolStat is exchanged as a long, the same Java type as a struct address, so Java cannot
   * check that a value passed here points to a struct of the expected kind.
   */
  public final static native void set_PVCOMMSTATEX_protocolStat(long jarg1, long jarg2);
  public final static native long get_PVCOMMSTATEX_protocolStat(long jarg1);
  /**
   * The index jarg2 goes to native code with no Java-side bounds check. An index outside the
   * native array is not caught here.
   */
  public final static native long PVCOMMSTATEX_getNprotocolStat(long jarg1, int jarg2);
  public final static native long new_PVCOMMSTATEX();
  public final static native void delete_PVCOMMSTATEX(long jarg1);
  /**
   * Versions compare field by field, major first. For 2.10.0 against 2.9.5, minor 10 beats 9.
   * Comparing the joined strings "2.10" and "2.9" would order them the other way, because '1'
   * sorts before '9'.
   */
  public final static native void set_PVVERSION_major(long jarg1, int jarg2);
  public final static native int get_PVVERSION_major(long jarg1);
  public final static native void set_PVVERSION_minor(long jarg1, int jarg2);
  public final static native int get_PVVERSION_minor(long jarg1);
  public final static native void set_PVVERSION_build(long jarg1, int jarg2);
  public final static native int get_PVVERSION_build(long jarg1);
  /**
   * TARGET_SIZE, read through its own getter, is the only size Java can see for this field. The
   * setter takes a String of any length.
   */
  public final static native void set_PVVERSION_target(long jarg1, String jarg2);
  public final static native String get_PVVERSION_target(long jarg1);
  public final static native long new_PVVERSION();
  public final static native void delete_PVVERSION(long jarg1);
  /**
   * The MAXLEN_HOSTNAME, SQL_MAX_DSN_LENGTH and MAXLEN_LAM_ getters match these string fields by
   * name. Nothing in the setters applies them, so any length check has to be written by the
   * caller.
   */
  public final static native void set_PVSQLCONNINFO_szHostName(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO_szHostName(long jarg1);
  public final static native void set_PVSQLCONNINFO_szDSN(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO_szDSN(long jarg1);
  public final static native void set_PVSQLCONNINFO_szAppDesc(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO_szAppDesc(long jarg1);
  public final static native void set_PVSQLCONNINFO_szIP(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO_szIP(long jarg1);
  public final static native void set_PVSQLCONNINFO_szUserName(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO_szUserName(long jarg1);
  /**
   * A Java int holds every value from 0 to 65535 without going negative. A short would read 40000
   * back as -25536.
   */
  public final static native void set_PVSQLCONNINFO_ui16Status(long jarg1, int jarg2);
  public final static native int get_PVSQLCONNINFO_ui16Status(long jarg1);
  /**
   * A Java long holds every value from 0 to 4294967295 without sign trouble. Subtracting two such
   * values stays exact: 1000 - 4294967295 is -4294966295 with no wraparound.
   */
  public final static native void set_PVSQLCONNINFO_ui32CurStatusTime(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO_ui32CurStatusTime(long jarg1);
  public final static native void set_PVSQLCONNINFO_ui32ConnectTime(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO_ui32ConnectTime(long jarg1);
  /**
   * The same process and thread pair appears in PVSQLCONNID. Moving it from one struct to the
   * other takes two get_ and set_ pairs, because Java has no way to assign one native struct to
   * another.
   */
  public final static native void set_PVSQLCONNINFO_ui32ProcessId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO_ui32ProcessId(long jarg1);
  public final static native void set_PVSQLCONNINFO_ui32ThreadId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO_ui32ThreadId(long jarg1);
  public final static native long new_PVSQLCONNINFO();
  public final static native void delete_PVSQLCONNINFO(long jarg1);
  /**
   * clientIndex is a long while the flags beside it are shorts. A value read here cannot be passed
   * straight to an int parameter without a cast that drops the high 32 bits.
   */
  public final static native void set_PVFILEHDLINFO_clientIndex(long jarg1, long jarg2);
  public final static native long get_PVFILEHDLINFO_clientIndex(long jarg1);
  public final static native void set_PVFILEHDLINFO_openMode(long jarg1, short jarg2);
  public final static native short get_PVFILEHDLINFO_openMode(long jarg1);
  public final static native void set_PVFILEHDLINFO_locksFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEHDLINFO_locksFlag(long jarg1);
  public final static native void set_PVFILEHDLINFO_waitFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEHDLINFO_waitFlag(long jarg1);
  public final static native void set_PVFILEHDLINFO_transState(long jarg1, int jarg2);
  public final static native int get_PVFILEHDLINFO_transState(long jarg1);
  public final static native void set_PVFILEHDLINFO_userName(long jarg1, String jarg2);
  public final static native String get_PVFILEHDLINFO_userName(long jarg1);
  public final static native long new_PVFILEHDLINFO();
  public final static native void delete_PVFILEHDLINFO(long jarg1);
  /**
   * Each part is a separate int with no Java-side range check, so a setter accepts month 13 or
   * second 75. LocalDateTime.of(y, mo, d, h, mi, s, ms * 1_000_000) throws DateTimeException on an
   * out-of-range part. The multiply is needed because LocalDateTime takes nanoseconds, so 250 ms
   * becomes 250000000.
   */
  public final static native void set_PVDATETIME_year(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_year(long jarg1);
  public final static native void set_PVDATETIME_month(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_month(long jarg1);
  public final static native void set_PVDATETIME_day(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_day(long jarg1);
  public final static native void set_PVDATETIME_hour(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_hour(long jarg1);
  public final static native void set_PVDATETIME_minute(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_minute(long jarg1);
  public final static native void set_PVDATETIME_second(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_second(long jarg1);
  public final static native void set_PVDATETIME_millisecond(long jarg1, int jarg2);
  public final static native int get_PVDATETIME_millisecond(long jarg1);
  public final static native long new_PVDATETIME();
  public final static native void delete_PVDATETIME(long jarg1);
  /**
   * The PVFILEINFO flags are shorts like those in PVMKDECLIENTHDLINFO. The same cast rules apply:
   * values above 32767 are stored and read back as negatives.
   */
  public final static native void set_PVFILEINFO_openMode(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_openMode(long jarg1);
  public final static native void set_PVFILEINFO_locksFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_locksFlag(long jarg1);
  public final static native void set_PVFILEINFO_transFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_transFlag(long jarg1);
  public final static native void set_PVFILEINFO_tTSFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_tTSFlag(long jarg1);
  public final static native void set_PVFILEINFO_readOnly(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_readOnly(long jarg1);
  public final static native void set_PVFILEINFO_continuousOpsFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_continuousOpsFlag(long jarg1);
  public final static native void set_PVFILEINFO_referentialIntgFlag(long jarg1, short jarg2);
  public final static native short get_PVFILEINFO_referentialIntgFlag(long jarg1);
  public final static native void set_PVFILEINFO_aFLIndex(long jarg1, long jarg2);
  public final static native long get_PVFILEINFO_aFLIndex(long jarg1);
  public final static native void set_PVFILEINFO_activeCursors(long jarg1, long jarg2);
  public final static native long get_PVFILEINFO_activeCursors(long jarg1);
  public final static native void set_PVFILEINFO_pageSize(long jarg1, long jarg2);
  public final static native long get_PVFILEINFO_pageSize(long jarg1);
  /**
   * openTimeStamp comes back as a long with no unit attached on the Java side. Turning it into a
   * date or duration depends on a convention this class does not state.
   */
  public final static native void set_PVFILEINFO_openTimeStamp(long jarg1, long jarg2);
  public final static native long get_PVFILEINFO_openTimeStamp(long jarg1);
  public final static native long new_PVFILEINFO();
  public final static native void delete_PVFILEINFO(long jarg1);
  /**
   * The tableName, tableLocation and dictionaryPath setters accept Strings of any length.
   * TABLESTAT_TABLENAME_LEN and TABLESTAT_LOCATION_PATH_LEN are the sizes Java can check them
   * against by name.
   */
  public final static native void set_TABLESTAT2_tableName(long jarg1, String jarg2);
  public final static native String get_TABLESTAT2_tableName(long jarg1);
  public final static native void set_TABLESTAT2_tableLocation(long jarg1, String jarg2);
  public final static native String get_TABLESTAT2_tableLocation(long jarg1);
  public final static native void set_TABLESTAT2_dictionaryPath(long jarg1, String jarg2);
  public final static native String get_TABLESTAT2_dictionaryPath(long jarg1);
  public final static native void set_TABLESTAT2_recordLength(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_recordLength(long jarg1);
  public final static native void set_TABLESTAT2_pageSize(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_pageSize(long jarg1);
  public final static native void set_TABLESTAT2_numberOfIndexes(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_numberOfIndexes(long jarg1);
  public final static native void set_TABLESTAT2_numberOfDuplicatePtrs(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_numberOfDuplicatePtrs(long jarg1);
  public final static native void set_TABLESTAT2_numberOfUnusedPages(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_numberOfUnusedPages(long jarg1);
  public final static native void set_TABLESTAT2_freespaceThreshold(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_freespaceThreshold(long jarg1);
  /**
   * numberOfRecords is an int, capped at 2147483647. Summing it over many tables should use a
   * long, because int addition wraps: 2147483647 + 1 gives -2147483648.
   */
  public final static native void set_TABLESTAT2_numberOfRecords(long jarg1, int jarg2);
  public final static native int get_TABLESTAT2_numberOfRecords(long jarg1);
  /**
   * fileVersion and the shorts below it cover -32768 to 32767, so a value read back above that
   * range cannot occur. A negative value is simply the signed reading of the stored bits.
   */
  public final static native void set_TABLESTAT2_fileVersion(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_fileVersion(long jarg1);
  public final static native void set_TABLESTAT2_variableRecords(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_variableRecords(long jarg1);
  public final static native void set_TABLESTAT2_varRecBlankTruncation(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_varRecBlankTruncation(long jarg1);
  public final static native void set_TABLESTAT2_recordCompression(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_recordCompression(long jarg1);
  public final static native void set_TABLESTAT2_keyOnlyFile(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_keyOnlyFile(long jarg1);
  public final static native void set_TABLESTAT2_indexBalancing(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_indexBalancing(long jarg1);
  public final static native void set_TABLESTAT2_usesAlternateCollatingSeq(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_usesAlternateCollatingSeq(long jarg1);
  public final static native void set_TABLESTAT2_systemData(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_systemData(long jarg1);
  public final static native void set_TABLESTAT2_pageCompression(long jarg1, short jarg2);
  public final static native short get_TABLESTAT2_pageCompression(long jarg1);
  /**
   * How many elements native code takes from jarg2 is decided on the native side. A length that
   * does not match is not detected in Java.
   */
  public final static native void set_TABLESTAT2_reserved(long jarg1, short[] jarg2);
  /**
   * The returned array's length comes from native code. Loops over it should use its length field
   * rather than a fixed count.
   */
  public final static native short[] get_TABLESTAT2_reserved(long jarg1);
  public final static native long new_TABLESTAT2();
  public final static native void delete_TABLESTAT2(long jarg1);
  /**
   * Only the process and thread pair is exposed for this struct, so filling it means two setter
   * calls on one address before that address is passed anywhere.
   */
  public final static native void set_PVSQLCONNID_ui32ProcessId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNID_ui32ProcessId(long jarg1);
  public final static native void set_PVSQLCONNID_ui32ThreadId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNID_ui32ThreadId(long jarg1);
  public final static native long new_PVSQLCONNID();
  public final static native void delete_PVSQLCONNID(long jarg1);
  /**
   * The name setter takes any Java String. P_MAX_CATEGORY_NAME_LENGTH is the size Java can compare
   * it against by name before the call.
   */
  public final static native void set_PVCATEGORYINFO_cName(long jarg1, String jarg2);
  public final static native String get_PVCATEGORYINFO_cName(long jarg1);
  public final static native void set_PVCATEGORYINFO_numOfSettings(long jarg1, long jarg2);
  public final static native long get_PVCATEGORYINFO_numOfSettings(long jarg1);
  public final static native long new_PVCATEGORYINFO();
  public final static native void delete_PVCATEGORYINFO(long jarg1);
  public final static native int get_P_MAX_VALUE_NAME_LENGTH();
  /**
   * Because each value is read through JNI at run time, these getters cannot be used as case
   * labels in a switch, which need compile-time constants. An if/else chain, or a map filled once
   * from the getters, works instead.
   */
  public final static native int get_PVSETTING_BOOLEAN();
  public final static native int get_PVSETTING_LONG();
  public final static native int get_PVSETTING_STRING();
  public final static native int get_PVSETTING_SINGLE_SEL();
  public final static native int get_PVSETTING_MULTI_SEL();
  /**
   * The DSNFLAG_ values are ints, matching the trailing int taken by JPvCreateDSN and
   * JPvModifyDSN, so they pass with no conversion.
   */
  public final static native int get_DSNFLAG_DEFAULT();
  public final static native int get_DSNFLAG_OEMANSI();
  public final static native int get_DSNFLAG_AUTO();
  /**
   * The PVRANK_ values share the int type of get_PVSETTINGINFO_sRank, so a rank read from a struct
   * can be compared to them directly.
   */
  public final static native int get_PVRANK_NORMAL();
  public final static native int get_PVRANK_ADVANCED();
  public final static native void set_PVSETTINGINFO_sType(long jarg1, int jarg2);
  public final static native int get_PVSETTINGINFO_sType(long jarg1);
  public final static native void set_PVSETTINGINFO_sName(long jarg1, String jarg2);
  public final static native String get_PVSETTINGINFO_sName(long jarg1);
  public final static native void set_PVSETTINGINFO_sRank(long jarg1, int jarg2);
  public final static native int get_PVSETTINGINFO_sRank(long jarg1);
  /**
   * sClientServer is an int like sType and sRank. It is exposed by its own accessor pair, with no
   * constant getter here that names its values.
   */
  public final static native void set_PVSETTINGINFO_sClientServer(long jarg1, int jarg2);
  public final static native int get_PVSETTINGINFO_sClientServer(long jarg1);
  public final static native long new_PVSETTINGINFO();
  public final static native void delete_PVSETTINGINFO(long jarg1);
  public final static native int get_BUFFER_SIZE();
  /**
   * bufSize and fbufSize sit beside the value and fvalue strings. The String setters take no
   * length, so keeping each size field in step with its string is left to the caller.
   */
  public final static native void set_PVSETTINGUNIT_bufSize(long jarg1, long jarg2);
  public final static native long get_PVSETTINGUNIT_bufSize(long jarg1);
  public final static native void set_PVSETTINGUNIT_value(long jarg1, String jarg2);
  public final static native String get_PVSETTINGUNIT_value(long jarg1);
  public final static native void set_PVSETTINGUNIT_factor(long jarg1, long jarg2);
  public final static native long get_PVSETTINGUNIT_factor(long jarg1);
  public final static native void set_PVSETTINGUNIT_fbufSize(long jarg1, long jarg2);
  public final static native long get_PVSETTINGUNIT_fbufSize(long jarg1);
  public final static native void set_PVSETTINGUNIT_fvalue(long jarg1, String jarg2);
  public final static native String get_PVSETTINGUNIT_fvalue(long jarg1);
  public final static native long new_PVSETTINGUNIT();
  public final static native void delete_PVSETTINGUNIT(long jarg1);
  /**
   * Each string has its own int size field. Setting a string does not touch its size through any
   * Java code, so the two must be written separately.
   */
  public final static native void set_PVBOOLSTR_trueStrSize(long jarg1, int jarg2);
  public final static native int get_PVBOOLSTR_trueStrSize(long jarg1);
  public final static native void set_PVBOOLSTR_trueStr(long jarg1, String jarg2);
  public final static native String get_PVBOOLSTR_trueStr(long jarg1);
  public final static native void set_PVBOOLSTR_falseStrSize(long jarg1, int jarg2);
  public final static native int get_PVBOOLSTR_falseStrSize(long jarg1);
  public final static native void set_PVBOOLSTR_falseStr(long jarg1, String jarg2);
  public final static native String get_PVBOOLSTR_falseStr(long jarg1);
  public final static native long new_PVBOOLSTR();
  public final static native void delete_PVBOOLSTR(long jarg1);
  /**
   * The DSN size fields are long while the PVBOOLSTR size fields are int. Code shared between the
   * two structs needs a cast on one side.
   */
  public final static native void set_PVDSNINFO_dsnDescSize(long jarg1, long jarg2);
  public final static native long get_PVDSNINFO_dsnDescSize(long jarg1);
  public final static native void set_PVDSNINFO_dsnDesc(long jarg1, String jarg2);
  public final static native String get_PVDSNINFO_dsnDesc(long jarg1);
  public final static native void set_PVDSNINFO_dsnDBQSize(long jarg1, long jarg2);
  public final static native long get_PVDSNINFO_dsnDBQSize(long jarg1);
  public final static native void set_PVDSNINFO_dsnDBQ(long jarg1, String jarg2);
  public final static native String get_PVDSNINFO_dsnDBQ(long jarg1);
  public final static native long new_PVDSNINFO();
  public final static native void delete_PVDSNINFO(long jarg1);
  /**
   * This class stores no copy of the flag, so isJajpEncoding is the only way to read back what was
   * set.
   */
  public final static native void setJajpEncoding(boolean jarg1);
  public final static native boolean isJajpEncoding();
  /**
   * The JPv methods declare no checked exceptions and report through their int return value. A
   * failure goes unnoticed unless the caller checks it.
   */
  public final static native int JPvStart();
  /**
   * JPvStop takes no arguments. A caller that pairs it with JPvStart can place it in a finally
   * block so it runs even when a call in between throws.
   */
  public final static native int JPvStop();
  /**
   * Java passes primitives by value, so single-slot arrays such as jarg4 are the only way native
   * code can hand a number back. Pass an array with room for the result and read it after the
   * call.
   */
  public final static native int JPvConnectServer(String jarg1, String jarg2, String jarg3, int[] jarg4);
  /**
   * The int it takes has the type of the value JPvConnectServer writes into its int[] slot. No
   * Java check links the two, so any int is accepted.
   */
  public final static native int JPvDisconnect(int jarg1);
  /**
   * The byte[] buffers receive raw bytes rather than a String. Turning them into text, and
   * deciding where the text ends, is left to the caller.
   */
  public final static native int JPvGetServerName(int jarg1, long[] jarg3, byte[] jarg4);
  /**
   * Fills a long[] slot and has a JPvFreeMkdeClientsData counterpart, matched by name, that takes
   * only the leading int. Calling the free method from a finally block keeps the two matched when
   * code between them throws.
   */
  public final static native int JPvGetMkdeClientsData(int jarg1, long[] jarg3);
  public final static native int JPvGetMkdeClientId(int jarg1, long jarg3, long jarg4);
  public final static native int JPvGetMkdeClientInfo(int jarg1, long jarg3, long jarg4);
  public final static native int JPvGetMkdeClientHandlesData(int jarg1, long jarg3, long[] jarg4);
  /**
   * Three long arguments in a row have one Java type, so swapping any two compiles and reaches
   * native code in the swapped order.
   */
  public final static native int JPvGetMkdeClientHandleInfo(int jarg1, long jarg3, long jarg4, long jarg5);
  public final static native int JPvFreeMkdeClientsData(int jarg1);
  public final static native int JPvDisconnectMkdeClient(int jarg1, long jarg3);
  public final static native int JPvGetMkdeCommStatEx(int jarg1, long jarg3);
  public final static native int JPvGetMkdeUsageEx(int jarg1, long jarg3);
  public final static native int JPvGetMkdeVersion(int jarg1, long jarg3);
  /**
   * Matched by name with JPvFreeSQLConnectionsData, which also takes only the leading int. The
   * same finally-block pattern as for the client data calls applies.
   */
  public final static native int JPvGetSQLConnectionsData(int jarg1, long[] jarg3);
  public final static native int JPvGetSQLConnectionInfo(int jarg1, long jarg2, long jarg4);
  public final static native int JPvFreeSQLConnectionsData(int jarg1);
  public final static native int JPvDisconnectSQLConnection(int jarg1, long jarg2);
  /**
   * Matched by name with JPvFreeOpenFilesData. JPvGetOpenFileName and JPvGetFileHandlesData sit
   * between them in the file, so any of their calls that belong to this data would fall inside
   * that pair.
   */
  public final static native int JPvGetOpenFilesData(int jarg1, long[] jarg3);
  public final static native int JPvGetFileHandleInfo(int jarg1, String jarg2, long jarg4, long jarg5);
  public final static native int JPvGetFileInfo(int jarg1, String jarg2, long jarg4);
  /**
   * To turn the byte[] into text, find the first zero byte and decode up to it, for example new
   * String(buf, 0, n, charset). For a 256-byte buffer holding "abc" followed by 0, n is 3.
   * Decoding all 256 bytes would keep trailing zeros in the String.
   */
  public final static native int JPvGetOpenFileName(int jarg1, long jarg3, long[] jarg4, byte[] jarg5);
  public final static native int JPvFreeOpenFilesData(int jarg1);
  public final static native int JPvGetFileHandlesData(int jarg1, String jarg2, long[] jarg4);
  /**
   * JPvGetCategoryListCount fills one long[], while this takes two. A caller can count first and
   * size an array from the result: a count of 5 read into c[0] gives new long[(int) c[0]]. The
   * cast is needed because Java array sizes are int.
   */
  public final static native int JPvGetCategoryList(int jarg1, long[] jarg3, long[] jarg4);
  public final static native int JPvGetCategoryListCount(int jarg1, long[] jarg3);
  public final static native int JPvGetCategoryInfo(int jarg1, long jarg3, long jarg4);
  /**
   * The value comes back through the short[] and the int return carries status. Reading the array
   * after a failed call gives whatever it held before.
   */
  public final static native int JPvGetBooleanValue(int jarg1, long jarg3, short[] jarg4, int jarg5);
  /**
   * The value arrives in an int[], while many nearby getters use long[]. Storing it into a long
   * widens it with its sign kept.
   */
  public final static native int JPvGetLongValue(int jarg1, long jarg3, int[] jarg4, int jarg5);
  /**
   * The string value arrives as bytes in jarg5, with a long[] alongside it. JPvGetStringValueSize
   * takes the same leading arguments without a buffer, so it can be asked first.
   */
  public final static native int JPvGetStringValue(int jarg1, long jarg3, long[] jarg4, byte[] jarg5, int jarg6);
  public final static native int JPvGetStringValueSize(int jarg1, long jarg3, long[] jarg4, int jarg5);
  public final static native int JPvGetSelectionValue(int jarg1, long jarg3, long[] jarg4, int[] jarg5, int jarg6);
  /**
   * The value goes in as an int, while JPvGetBooleanValue hands it back in a short[]. A short read
   * back widens to int unchanged for any value from -32768 to 32767.
   */
  public final static native int JPvSetBooleanValue(int jarg1, long jarg3, int jarg4, int jarg5);
  public final static native int JPvSetLongValue(int jarg1, long jarg3, int jarg4, int jarg5);
  /**
   * The Java String is converted on the native side. Whether a value longer than the native field
   * is cut short or rejected is not visible here.
   */
  public final static native int JPvSetStringValue(int jarg1, long jarg3, String jarg4, int jarg5);
  public final static native int JPvSetSelectionValue(int jarg1, long jarg3, long jarg4, int[] jarg5, int jarg6);
  public final static native int JPvGetValueLimit(int jarg1, long jarg3, int[] jarg4, int[] jarg5);
  public final static native int JPvCountSelectionItems(int jarg1, long jarg3, long[] jarg4);
  /**
   * Two long[] arrays are passed. Giving each its own array keeps the results apart, because one
   * array passed twice shares its slots.
   */
  public final static native int JPvGetAllPossibleSelections(int jarg1, long jarg3, long[] jarg4, long[] jarg5);
  /**
   * As with the other byte[] getters, a matching Size method takes the same arguments without the
   * buffer. This lets a caller query first and then allocate a buffer to fit.
   */
  public final static native int JPvGetSelectionString(int jarg1, long jarg3, long jarg4, long[] jarg6, byte[] jarg7);
  public final static native int JPvGetSelectionStringSize(int jarg1, long jarg3, long jarg4, long[] jarg6);
  /**
   * Reports only through a long[] slot and the int result. The slot needs at least one element
   * before the call.
   */
  public final static native int JPvGetStringType(int jarg1, long jarg3, long[] jarg4);
  public final static native int JPvGetSettingList(int jarg1, long jarg3, long[] jarg4, long[] jarg5);
  public final static native int JPvGetSettingInfo(int jarg1, long jarg3, long jarg4);
  /**
   * Pairs by shape with JPvGetSettingList, whose second long[] can be sized from the count this
   * fills. That count needs the same (int) cast before it can size an array.
   */
  public final static native int JPvGetSettingListCount(int jarg1, long jarg3, long[] jarg4);
  /**
   * No array is passed, so whatever this reports has to come through the int result.
   */
  public final static native int JPvIsSettingAvailable(int jarg1, long jarg3);
  /**
   * Unlike the methods around it, this and the two setting-help methods below take a long as their
   * first argument, not an int. Arguments copied from neighbouring calls will not match these
   * signatures.
   */
  public final static native int JPvGetSettingMap(long jarg1, int[] jarg2, int[] jarg3);
  public final static native int JPvGetSettingHelp(long jarg1, long[] jarg2, byte[] jarg3);
  public final static native int JPvGetSettingHelpSize(long jarg1, long[] jarg2);
  /**
   * Takes a plain long, the Java type returned by new_PVSETTINGUNIT. Its Size counterpart fills
   * two long[] slots instead of one.
   */
  public final static native int JPvGetSettingUnits(int jarg1, long jarg3, long jarg4);
  public final static native int JPvGetSettingUnitsSize(int jarg1, long jarg3, long[] jarg4, long[] jarg5);
  /**
   * The final long has the Java type returned by new_PVBOOLSTR. Its fields are then read through
   * the get_PVBOOLSTR_ accessors.
   */
  public final static native int JPvGetBooleanStrings(int jarg1, long jarg3, long jarg4);
  /**
   * Matched by name with JPvFreeDbNamesData. JPvGetDbName, which takes a long index-like argument,
   * sits between them.
   */
  public final static native int JPvGetDbNamesData(int jarg1, long[] jarg3);
  public final static native int JPvFreeDbNamesData(int jarg1);
  public final static native int JPvGetDbName(int jarg1, long jarg2, long[] jarg4, byte[] jarg5);
  /**
   * Java checks only the number and types of the arguments. Swapping two of the three Strings
   * compiles and sends them to native code in the swapped order.
   */
  public final static native int JPvCreateDatabase(int jarg1, String jarg2, String jarg3, String jarg4, long jarg5);
  /**
   * jarg3 is a 16-bit Java char. Any narrowing to a native type happens on the native side,
   * outside Java's checks.
   */
  public final static native int JPvDropDatabase(int jarg1, String jarg2, char jarg3);
  /**
   * With four Strings in a row, order mistakes compile silently. Named local variables at the call
   * site make the order visible.
   */
  public final static native int JPvModifyDatabase(int jarg1, String jarg2, String jarg3, String jarg4, String jarg5, long jarg6);
  public final static native int JPvCheckDbInfo(int jarg1, String jarg2, long jarg3);
  /**
   * A short[] slot follows the byte[] buffer, so three separate arrays must be supplied for one
   * result.
   */
  public final static native int JPvGetDbServerName(int jarg1, String jarg2, long[] jarg3, byte[] jarg4, short[] jarg5);
  public final static native int JPvGetDbFlags(int jarg1, String jarg2, long[] jarg3);
  public final static native int JPvGetDbDictionaryPath(int jarg1, String jarg2, long[] jarg3, byte[] jarg4);
  public final static native int JPvGetDbDataPath(int jarg1, String jarg2, long[] jarg3, byte[] jarg4);
  public final static native int JPvGetDSN(int jarg1, String jarg2, long jarg3);
  /**
   * Adds an int[] output to the JPvGetDSN shape, and JPvGetDSNEx2 adds a second one. Each needs
   * its own array.
   */
  public final static native int JPvGetDSNEx(int jarg1, String jarg2, long jarg3, int[] jarg4);
  /**
   * JPvCountDSNs and JPvListDSNs both end with a char argument. A caller that counts first and
   * then lists should pass the same char to both, so the count matches the list.
   */
  public final static native int JPvCountDSNs(int jarg1, long[] jarg3, char jarg4);
  public final static native int JPvListDSNs(int jarg1, long[] jarg3, byte[] jarg4, char jarg5);
  public final static native int JPvCreateDSN(int jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int JPvModifyDSN(int jarg1, String jarg2, String jarg3, String jarg4, int jarg5);
  public final static native int JPvDeleteDSN(int jarg1, String jarg2);
  /**
   * Four separate long[] outputs follow the byte[]. Giving each its own array keeps the results
   * apart, because one array passed twice shares its slots.
   */
  public final static native int JPvGetEngineInformation(int jarg1, byte[] jarg3, long[] jarg4, long[] jarg5, long[] jarg6, long[] jarg7);
  /**
   * Same as JPvCreateDSN with one extra trailing int. JPvModifyDSN2 extends JPvModifyDSN the same
   * way.
   */
  public final static native int JPvCreateDSN2(int jarg1, String jarg2, String jarg3, String jarg4, int jarg5, int jarg6);
  public final static native int JPvModifyDSN2(int jarg1, String jarg2, String jarg3, String jarg4, int jarg5, int jarg6);
  public final static native int JPvGetDSNEx2(int jarg1, String jarg2, long jarg3, int[] jarg4, int[] jarg5);
  /**
   * Adds a trailing int to the JPvCreateDatabase shape. The P_DBCODEPAGE_ getters return that
   * type.
   */
  public final static native int JPvCreateDatabase2(int jarg1, String jarg2, String jarg3, String jarg4, long jarg5, int jarg6);
  public final static native int JPvModifyDatabase2(int jarg1, String jarg2, String jarg3, String jarg4, String jarg5, long jarg6, int jarg7);
  public final static native int JPvGetDbCodePage(int jarg1, String jarg2, int[] jarg3);
  /**
   * jarg2 is an out slot, so the value native code writes there is only meaningful once the int
   * result has been checked.
   */
  public final static native int JPvOpenDictionary(String jarg1, int[] jarg2, String jarg3, String jarg4);
  /**
   * Same argument shape as JPvOpenDictionary, with the int[] slot in second place.
   */
  public final static native int JPvCreateDictionary(String jarg1, int[] jarg2, String jarg3, String jarg4);
  public final static native int JPvCloseDictionary(int jarg1);
  /**
   * The size slot here is an int[], not the long[] used by the server and DSN calls. A helper
   * written for one will not compile against the other.
   */
  public final static native int JPvGetTableName(int jarg1, int jarg2, byte[] jarg3, int[] jarg4);
  public final static native int JPvGetFileName(int jarg1, String jarg2, byte[] jarg3, int[] jarg4);
  /**
   * The count lands in an int[], and JPvGetTableName takes an int second argument. A loop bounded
   * by the count therefore type-checks with no cast.
   */
  public final static native int JPvGetTableCount(int jarg1, int[] jarg2);
  /**
   * The int[] in last place receives a value of the type that JPvCloseDatabase takes.
   */
  public final static native int JPvOpenDatabase(int jarg1, String jarg2, String jarg3, String jarg4, int[] jarg5);
  public final static native int JPvCloseDatabase(int jarg1);
  /**
   * JPvSecureDatabase and JPvUnSecureDatabase share one Java signature. Calling the wrong one
   * compiles without complaint.
   */
  public final static native int JPvSecureDatabase(int jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int JPvUnSecureDatabase(int jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int JPvIsDatabaseSecured(int jarg1, String jarg2, long[] jarg3);
  public final static native int JPvCobolSchemaExec(int jarg1, String jarg2, int[] jarg3, byte[] jarg4);
  /**
   * The final long has the Java type returned by new_TABLESTAT2. The get_TABLESTAT2_ accessors
   * then read that struct's fields.
   */
  public final static native int JPvGetTableStat(int jarg1, String jarg2, long jarg3);
  /**
   * The int jarg3 comes before the byte[] and int[] outputs. Whether it limits how much native
   * code writes is not visible from Java.
   */
  public final static native int JPvGetBtrvFileList(int jarg1, String jarg2, int jarg3, byte[] jarg4, int[] jarg5);
  /**
   * JPvGetError takes no leading int or struct address, so whatever it reports is not tied to a
   * particular handle passed in this call.
   */
  public final static native int JPvGetError(byte[] jarg1, int[] jarg2);
  /**
   * Structs of the newer DTI calls. PVSQLCONNINFO2 and PVFILEINFO2 have the layout of
   * PVSQLCONNINFO and PVFILEINFO, so JPvGetSQLConnectionInfo and JPvGetFileInfo fill them too.
   */
  public final static native void set_PVSQLCONNINFO2_szHostName(long jarg1, String jarg2);
  /**
   * These accessors mirror the PVSQLCONNINFO names field for field but are separate native
   * methods. A change to one set does not reach the other.
   */
  public final static native String get_PVSQLCONNINFO2_szHostName(long jarg1);
  public final static native void set_PVSQLCONNINFO2_szDSN(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO2_szDSN(long jarg1);
  public final static native void set_PVSQLCONNINFO2_szAppDesc(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO2_szAppDesc(long jarg1);
  public final static native void set_PVSQLCONNINFO2_szIP(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO2_szIP(long jarg1);
  public final static native void set_PVSQLCONNINFO2_szUserName(long jarg1, String jarg2);
  public final static native String get_PVSQLCONNINFO2_szUserName(long jarg1);
  public final static native void set_PVSQLCONNINFO2_ui16Status(long jarg1, int jarg2);
  public final static native int get_PVSQLCONNINFO2_ui16Status(long jarg1);
  public final static native void set_PVSQLCONNINFO2_ui32CurStatusTime(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO2_ui32CurStatusTime(long jarg1);
  public final static native void set_PVSQLCONNINFO2_ui32ConnectTime(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO2_ui32ConnectTime(long jarg1);
  public final static native void set_PVSQLCONNINFO2_ui32ProcessId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO2_ui32ProcessId(long jarg1);
  public final static native void set_PVSQLCONNINFO2_ui32ThreadId(long jarg1, long jarg2);
  public final static native long get_PVSQLCONNINFO2_ui32ThreadId(long jarg1);
  public final static native long new_PVSQLCONNINFO2();
  public final static native void delete_PVSQLCONNINFO2(long jarg1);
  /**
   * Only getters are declared for PVFILEINFO2, so Java can read its fields but has no way to write
   * them.
   */
  public final static native long get_PVFILEINFO2_activeCursors(long jarg1);
  public final static native long get_PVFILEINFO2_openTimeStamp(long jarg1);
  public final static native long get_PVFILEINFO2_pageSize(long jarg1);
  public final static native short get_PVFILEINFO2_readOnly(long jarg1);
  public final static native short get_PVFILEINFO2_locksFlag(long jarg1);
  public final static native short get_PVFILEINFO2_transFlag(long jarg1);
  /**
   * physFileSizeKB exists only on PVFILEINFO2, not on PVFILEINFO. Code reading this value must
   * hold a PVFILEINFO2 address.
   */
  public final static native long get_PVFILEINFO2_physFileSizeKB(long jarg1);
  public final static native long new_PVFILEINFO2();
  public final static native void delete_PVFILEINFO2(long jarg1);
  /**
   * Only getters are declared for PVFILEHDLINFOEX. Its fields combine names from PVFILEHDLINFO
   * with connectionNumber, taskNumber, clientSite and netAddress, each with the Java type used for
   * that name elsewhere in this class.
   */
  public final static native String get_PVFILEHDLINFOEX_userName(long jarg1);
  public final static native short get_PVFILEHDLINFOEX_openMode(long jarg1);
  public final static native short get_PVFILEHDLINFOEX_locksFlag(long jarg1);
  public final static native short get_PVFILEHDLINFOEX_waitFlag(long jarg1);
  public final static native int get_PVFILEHDLINFOEX_transState(long jarg1);
  public final static native long get_PVFILEHDLINFOEX_connectionNumber(long jarg1);
  public final static native int get_PVFILEHDLINFOEX_taskNumber(long jarg1);
  public final static native int get_PVFILEHDLINFOEX_clientSite(long jarg1);
  public final static native String get_PVFILEHDLINFOEX_netAddress(long jarg1);
  public final static native long new_PVFILEHDLINFOEX();
  public final static native void delete_PVFILEHDLINFOEX(long jarg1);
  /**
   * Only getters are declared for PVMKDEUSAGEEX2. Unlike PVMKDEUSAGEEX, it has no maxTrans
   * accessor.
   */
  public final static native long get_PVMKDEUSAGEEX2_currentLicensesInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakLicensesInUse(long jarg1);
  public final static native int get_PVMKDEUSAGEEX2_maxLicenses(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curFilesInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakFilesInUse(long jarg1);
  public final static native int get_PVMKDEUSAGEEX2_maxFiles(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curHandlesInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakHandlesInUse(long jarg1);
  public final static native int get_PVMKDEUSAGEEX2_maxHandles(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curTransInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakTransInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curClients(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakClients(long jarg1);
  public final static native int get_PVMKDEUSAGEEX2_maxClients(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curThreads(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakThreads(long jarg1);
  public final static native int get_PVMKDEUSAGEEX2_maxThreads(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curLocksInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakLocksInUse(long jarg1);
  /**
   * The session and licensed-data limits come back as long, while the older max fields in this
   * struct are int, so percentage code must handle both types.
   */
  public final static native long get_PVMKDEUSAGEEX2_curSessionCountInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakSessionCountInUse(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_maxSessionCount(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_curLicDataInUseMB(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_peakLicDataInUseMB(long jarg1);
  public final static native long get_PVMKDEUSAGEEX2_maxLicDataMB(long jarg1);
  /**
   * engineUpTime comes back as a long with no unit stated in Java. Converting it to a Duration
   * depends on a convention this class does not give.
   */
  public final static native long get_PVMKDEUSAGEEX2_engineUpTime(long jarg1);
  public final static native long new_PVMKDEUSAGEEX2();
  public final static native void delete_PVMKDEUSAGEEX2(long jarg1);
  /**
   * This has the same Java signature as JPvGetFileHandleInfo. The compiler cannot catch a
   * PVFILEHDLINFO address passed here, or a PVFILEHDLINFOEX address passed there.
   */
  public final static native int JPvGetFileHandleInfoEx(int jarg1, String jarg2, long jarg4, long jarg5);
  /**
   * This has the same Java signature as JPvGetMkdeUsageEx. Passing a PVMKDEUSAGEEX address here
   * instead of one from new_PVMKDEUSAGEEX2 compiles without complaint.
   */
  public final static native int JPvGetMkdeUsageEx2(int jarg1, long jarg3);
}
