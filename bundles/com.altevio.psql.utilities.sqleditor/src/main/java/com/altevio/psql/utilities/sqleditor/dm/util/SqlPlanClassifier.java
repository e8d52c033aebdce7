/*
 * Classifies SQL text by its first keyword, after stripping any leading whitespace, comments and
 * opening parentheses. classify drives isEligible, and requiresExecution reads a kind that
 * classify returned. mayContainEligible instead scans the whole text, with comments and string
 * literals blanked.
 */
package com.altevio.psql.utilities.sqleditor.dm.util;

import java.util.regex.Pattern;

public final class SqlPlanClassifier {

    private SqlPlanClassifier() {
    }

    public enum SqlPlanKind {
        SELECT, WITH_SELECT, UPDATE, DELETE, UPSERT, CALL_EXEC, UNKNOWN
    }

    /**
     * Each anchored pattern allows optional opening parentheses before its keyword, and \b stops a
     * longer word such as SELECTED from matching.
     */
    private static final Pattern SELECT = Pattern.compile("^\\s*\\(*\\s*SELECT\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern WITH = Pattern.compile("^\\s*\\(*\\s*WITH\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern UPDATE = Pattern.compile("^\\s*\\(*\\s*UPDATE\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DELETE = Pattern.compile("^\\s*\\(*\\s*DELETE\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern UPSERT = Pattern.compile("^\\s*\\(*\\s*UPSERT\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The lazy .*? runs across lines to the first ON DUPLICATE KEY UPDATE after INSERT, so an
     * INSERT without that clause falls through to UNKNOWN.
     */
    private static final Pattern INSERT_ON_DUP_UPDATE = Pattern.compile("^\\s*\\(*\\s*INSERT\\b(?s).*?\\bON\\s+DUPLICATE\\s+KEY\\s+UPDATE\\b",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CALL_EXEC = Pattern.compile("^\\s*\\(*\\s*(CALL|EXEC|EXECUTE)\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static SqlPlanKind classify(String sql) {
        if (sql == null) {
            return SqlPlanKind.UNKNOWN;
        }
        String s = stripLeading(sql);
        if (CALL_EXEC.matcher(s).find()) {
            return SqlPlanKind.CALL_EXEC;
        }
        if (INSERT_ON_DUP_UPDATE.matcher(s).find()) {
            return SqlPlanKind.UPSERT;
        }
        if (UPSERT.matcher(s).find()) {
            return SqlPlanKind.UPSERT;
        }
        if (WITH.matcher(s).find()) {
            return SqlPlanKind.WITH_SELECT;
        }
        if (SELECT.matcher(s).find()) {
            return SqlPlanKind.SELECT;
        }
        if (UPDATE.matcher(s).find()) {
            return SqlPlanKind.UPDATE;
        }
        if (DELETE.matcher(s).find()) {
            return SqlPlanKind.DELETE;
        }
        return SqlPlanKind.UNKNOWN;
    }

    public static boolean isEligible(String sql) {
        return classify(sql) != SqlPlanKind.UNKNOWN;
    }

    public static boolean requiresExecution(SqlPlanKind kind) {
        // Only CALL_EXEC needs the statement run, while every other kind, UNKNOWN included, gives
        // false.
        return kind == SqlPlanKind.CALL_EXEC;
    }

    // Repeatedly removes leading whitespace, comments and opening parentheses until nothing changes.
    private static String stripLeading(String sql) {
        String s = sql == null ? "" : sql;
        String prev;
        do {
            prev = s;
            s = s.replaceFirst("^(?s)\\s+", "");
            s = s.replaceFirst("^(?s)/\\*.*?\\*/", "");
            s = s.replaceFirst("(?m)^\\s*--[^\\r\\n]*[\\r\\n]?", "");
            s = s.replaceFirst("^\\(+\\s*", "");
        } while (!s.equals(prev));
        return s;
    }

    // Blanks out block comments, line comments and quoted string literals.
    private static String stripAll(String sql) {
        if (sql == null || sql.isEmpty()) {
            return "";
        }
        String s = sql;
        // One pass from the left, so a comment mark inside a literal stays in it. A doubled quote
        // stays inside the literal, so 'it''s' is blanked whole. Blanking with a space keeps
        // neighbouring words separate.
        s = s.replaceAll("(?s)'(?:''|[^'])*'|/\\*.*?\\*/|--[^\\r\\n]*", " ");
        return s;
    }

    private static final Pattern ANY_ELIGIBLE = Pattern.compile(
            "\\b(SELECT|WITH|UPDATE|DELETE|UPSERT)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern INSERT_ON_DUP_UPDATE_ANY = Pattern.compile(
            "\\bINSERT\\b(?s).*?\\bON\\s+DUPLICATE\\s+KEY\\s+UPDATE\\b",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static boolean mayContainEligible(String sql) {
        String body = stripAll(sql);
        // Null, empty and comment-only text never reach the keyword scan.
        if (body.isEmpty()) {
            return false;
        }
        // Keywords are matched as whole words anywhere, so a column named updated does not count,
        // and a word inside a blanked literal is not seen.
        if (ANY_ELIGIBLE.matcher(body).find()) {
            return true;
        }
        return INSERT_ON_DUP_UPDATE_ANY.matcher(body).find();
    }
}
