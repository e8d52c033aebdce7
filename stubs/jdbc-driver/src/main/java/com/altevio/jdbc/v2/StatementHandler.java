/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. The Statement, PreparedStatement and CallableStatement of
 * the stand-in: statements the engine serves itself go through the session; all others run on the
 * H2 statement underneath. SQL errors carry the engine's SQLStates (S0002 for a missing table).
 */
package com.altevio.jdbc.v2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StatementHandler implements InvocationHandler, Session.Params {

    private final Connection con;
    /** H2's statement: a plain one, or H2's prepared statement for SQL the session does not serve */
    private final Statement h2;
    /** the SQL of a prepared statement the session serves, run when executed */
    private final String servedSql;
    private final Map<Integer, Object> params = new HashMap<>();
    private final Set<Integer> outParams = new HashSet<>();
    private final Map<Integer, Object> outValues = new HashMap<>();
    private final List<String> batch = new ArrayList<>();
    private Session.Result result;
    private boolean resultRead;

    private StatementHandler(Connection con, Statement h2, String servedSql) {
        this.con = con;
        this.h2 = h2;
        this.servedSql = servedSql;
    }

    static Statement create(Connection con, Class<?> type, Statement h2, String servedSql) {
        return (Statement) Proxy.newProxyInstance(StatementHandler.class.getClassLoader(), new Class<?>[] { type },
                new StatementHandler(con, h2, servedSql));
    }

    @Override
    public Object get(int index) throws SQLException {
        if (!params.containsKey(index)) {
            throw new SQLException("No value for parameter " + index, "07001");
        }
        return params.get(index);
    }

    @Override
    public void out(int index, Object value) {
        outValues.put(index, value);
    }

    @Override
    public boolean isOut(int index) {
        return outParams.contains(index);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        try {
            Object r = call(proxy, m, a);
            if (r instanceof ResultSet) {
                if (r != lastRaw) {
                    lastRaw = r;
                    lastWrapped = Results.wrap(con, (ResultSet) r, (Statement) proxy);
                }
                return lastWrapped;
            }
            return r;
        } catch (InvocationTargetException e) {
            throw Connection.map(e.getCause());
        } catch (SQLException e) {
            throw Connection.map(e);
        }
    }

    private Object call(Object proxy, Method m, Object[] a) throws Throwable {
        String n = m.getName();
        int argc = a == null ? 0 : a.length;
        switch (n) {
        case "getConnection":
            return con;
        case "equals":
            return proxy == a[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        case "toString":
            return "stand-in statement " + (servedSql != null ? servedSql : "");
        case "isWrapperFor":
            return ((Class<?>) a[0]).isInstance(proxy);
        // unwrap hands back the proxy itself for any interface asked for, unlike JDBC's Wrapper
        // contract, which throws SQLException when the object neither implements nor wraps that
        // interface.
        case "unwrap":
            return proxy;
        default:
            break;
        }
        if (servedSql != null) {
            return callServed(m, a, n, argc);
        }
        if (argc >= 1 && a[0] instanceof String && (n.equals("execute") || n.equals("executeQuery")
                || n.equals("executeUpdate") || n.equals("executeLargeUpdate"))) {
            result = con.session.execute((String) a[0], h2, null);
            resultRead = false;
            if (result.passed) {
                return passedAnswer(n);
            }
            return answer(n);
        }
        if (n.equals("addBatch") && argc == 1 && a[0] instanceof String) {
            batch.add((String) a[0]);
            return null;
        }
        if (n.equals("clearBatch")) {
            batch.clear();
            return m.invoke(h2, a);
        }
        if (n.equals("executeBatch") && !batch.isEmpty() && !(h2 instanceof PreparedStatement)) {
            int[] counts = new int[batch.size()];
            try {
                for (int i = 0; i < counts.length; i++) {
                    Session.Result r = con.session.execute(batch.get(i), h2, null);
                    counts[i] = r.passed ? Math.max(h2.getUpdateCount(), 0) : r.count;
                }
            } finally {
                batch.clear();
            }
            return counts;
        }
        if (result != null && !result.passed) {
            switch (n) {
            case "getResultSet":
                return result.rs;
            case "getUpdateCount":
                if (result.rs != null || resultRead) {
                    return -1;
                }
                resultRead = true;
                return result.count;
            case "getMoreResults":
                resultRead = true;
                result.rs = null;
                return false;
            default:
                break;
            }
        }
        return m.invoke(h2, a);
    }

    /** the answer of an execute method after H2 has run the statement */
    private Object passedAnswer(String method) throws SQLException {
        switch (method) {
        case "execute":
            return h2.getResultSet() != null;
        // executeQuery here returns whatever H2's getResultSet gives, so null when the statement
        // made no result set, whereas JDBC's executeQuery never returns null and throws
        // SQLException instead.
        case "executeQuery":
            return h2.getResultSet();
        case "executeLargeUpdate":
            return (long) Math.max(h2.getUpdateCount(), 0);
        // executeUpdate and executeLargeUpdate answer 0 here for a statement that produced a
        // result set (its update count is -1), where JDBC requires them to throw SQLException.
        default:
            return Math.max(h2.getUpdateCount(), 0);
        }
    }

    private Object answer(String method) throws SQLException {
        if (method.equals("execute")) {
            return result.rs != null;
        }
        if (method.equals("executeQuery")) {
            if (result.rs == null) {
                throw new SQLException("The statement gives no result set", "24000");
            }
            return result.rs;
        }
        // executeUpdate returns the session's count even when the session also produced a result
        // set, while JDBC's executeUpdate throws SQLException for SQL that produces a ResultSet.
        resultRead = true;
        return method.equals("executeLargeUpdate") ? (Object) (long) result.count : (Object) result.count;
    }

    /** a prepared or callable statement the session serves: parameters are kept here */
    private Object callServed(Method m, Object[] a, String n, int argc) throws Throwable {
        if (n.startsWith("set") && argc >= 2 && a[0] instanceof Integer && !n.equals("setObject") || n.equals("setObject")
                && argc >= 2 && a[0] instanceof Integer) {
            params.put((Integer) a[0], n.equals("setNull") ? null : a[1]);
            return null;
        }
        switch (n) {
        case "clearParameters":
            params.clear();
            return null;
        case "registerOutParameter":
            if (a[0] instanceof Integer) {
                outParams.add((Integer) a[0]);
            }
            return null;
        case "execute": case "executeQuery": case "executeUpdate": case "executeLargeUpdate":
            if (argc > 0) {
                break;
            }
            outValues.clear();
            result = con.session.execute(servedSql, h2, this);
            resultRead = false;
            if (result.passed) {
                return passedAnswer(n);
            }
            return answer(n);
        case "getResultSet":
            return result == null ? null : result.passed ? h2.getResultSet() : result.rs;
        case "getUpdateCount":
            if (result == null) {
                return -1;
            }
            if (result.passed) {
                return h2.getUpdateCount();
            }
            if (result.rs != null || resultRead) {
                return -1;
            }
            resultRead = true;
            return result.count;
        case "getMoreResults":
            resultRead = true;
            if (result != null && !result.passed) {
                result.rs = null;
                return false;
            }
            return h2.getMoreResults();
        case "wasNull":
            return lastOut == null;
        case "addBatch":
            if (argc == 0) {
                throw new SQLException("Batches of this statement are not supported by the stand-in", "0A000");
            }
            break;
        default:
            if (n.startsWith("get") && argc >= 1 && a[0] instanceof Integer && outParams.contains(a[0])) {
                lastOut = outValues.get(a[0]);
                return convert(lastOut, m.getReturnType());
            }
        }
        return m.invoke(h2, a);
    }

    private Object lastOut;
    private Object lastRaw;
    private ResultSet lastWrapped;

    private static Object convert(Object v, Class<?> type) {
        if (type == String.class) {
            return v == null ? null : v.toString();
        }
        if (type == int.class) {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        }
        if (type == long.class) {
            return v == null ? 0L : Long.parseLong(v.toString().trim());
        }
        return v;
    }
}
