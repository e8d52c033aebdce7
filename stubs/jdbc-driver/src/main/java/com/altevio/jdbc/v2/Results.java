/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. A result set of H2 whose metadata names the column types as
 * the engine does (IDENTITY, CHAR, VARCHAR, BIT, MONEY, ...), from the dictionary where the column
 * belongs to a table, else from the H2 type; and whose statement is the stand-in's statement.
 */
package com.altevio.jdbc.v2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.altevio.jdbc.v2.Dictionary.ColumnDef;

final class Results implements InvocationHandler {

    private final Connection con;
    private final Object target;
    private final Statement statement;
    private final Map<String, Map<String, String>> types = new HashMap<>();

    private Results(Connection con, Object target, Statement statement) {
        this.con = con;
        this.target = target;
        this.statement = statement;
    }

    static ResultSet wrap(Connection con, ResultSet rs, Statement statement) {
        if (rs == null || Proxy.isProxyClass(rs.getClass()) || rs instanceof Rows) {
            return rs;
        }
        return (ResultSet) Proxy.newProxyInstance(Results.class.getClassLoader(), new Class<?>[] { ResultSet.class },
                new Results(con, rs, statement));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        try {
            switch (m.getName()) {
            case "getStatement":
                return statement;
            case "getMetaData":
                return Proxy.newProxyInstance(Results.class.getClassLoader(),
                        new Class<?>[] { ResultSetMetaData.class },
                        new Results(con, ((ResultSet) target).getMetaData(), statement));
            case "getColumnTypeName":
                return typeName((ResultSetMetaData) target, (Integer) a[0]);
            // unwrap gives back this proxy whatever interface is asked for, even one that a
            // ResultSet does not implement, unlike the JDBC Wrapper contract, under which unwrap
            // throws SQLException when neither the object nor anything it wraps implements the
            // requested interface.
            case "unwrap":
                return proxy;
            case "isWrapperFor":
                return ((Class<?>) a[0]).isInstance(proxy);
            default:
                return m.invoke(target, a);
            }
        } catch (InvocationTargetException e) {
            throw Connection.map(e.getCause());
        }
    }

    private String typeName(ResultSetMetaData md, int column) throws SQLException {
        String table = md.getTableName(column);
        String name = md.getColumnName(column);
        if (table != null && !table.isEmpty() && name != null) {
            Map<String, String> cols = types.get(table);
            if (cols == null) {
                cols = new HashMap<>();
                synchronized (con.session.engine) {
                    List<ColumnDef> defs = Dictionary.describe(con.session.h2, table);
                    for (ColumnDef d : defs) {
                        cols.put(d.name.toLowerCase(Locale.ROOT), d.type.name);
                    }
                }
                types.put(table, cols);
            }
            String t = cols.get(name.toLowerCase(Locale.ROOT));
            if (t != null) {
                return t;
            }
        }
        return PsqlType.fromH2(md.getColumnTypeName(column));
    }
}
