/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. Splits a statement into tokens so that the engine's own
 * statement forms can be recognised and rewritten for H2.
 */
package com.altevio.jdbc.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Lexer {

    enum Kind { WORD, QUOTED, STRING, NUMBER, PARAM, SYMBOL }

    static final class Tok {
        final Kind kind;
        final String text;
        final int start;
        final int end;

        Tok(Kind kind, String text, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        boolean is(String word) {
            return kind == Kind.WORD && text.equalsIgnoreCase(word);
        }

        boolean sym(String s) {
            return kind == Kind.SYMBOL && text.equals(s);
        }

        /** the name a word or quoted identifier stands for */
        String name() {
            if (kind == Kind.QUOTED) {
                return text.substring(1, text.length() - 1).replace("\"\"", "\"");
            }
            if (kind == Kind.STRING) {
                return text.substring(1, text.length() - 1).replace("''", "'");
            }
            return text;
        }

        boolean isName() {
            return kind == Kind.WORD || kind == Kind.QUOTED || kind == Kind.STRING;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    final String sql;
    final List<Tok> toks = new ArrayList<>();

    Lexer(String sql) {
        this.sql = sql;
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int e = sql.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 2;
            } else if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < n) {
                    if (sql.charAt(j) == c) {
                        if (j + 1 < n && sql.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                int e = Math.min(j + 1, n);
                toks.add(new Tok(c == '\'' ? Kind.STRING : Kind.QUOTED, sql.substring(i, e), i, e));
                i = e;
            } else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@') {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#@".indexOf(sql.charAt(j)) >= 0)) {
                    j++;
                }
                toks.add(new Tok(Kind.WORD, sql.substring(i, j), i, j));
                i = j;
            } else if (Character.isDigit(c)) {
                int j = i + 1;
                while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
                    j++;
                }
                toks.add(new Tok(Kind.NUMBER, sql.substring(i, j), i, j));
                i = j;
            } else if (c == '?') {
                toks.add(new Tok(Kind.PARAM, "?", i, i + 1));
                i++;
            } else {
                toks.add(new Tok(Kind.SYMBOL, String.valueOf(c), i, i + 1));
                i++;
            }
        }
    }

    int size() {
        return toks.size();
    }

    Tok get(int i) {
        return i < toks.size() ? toks.get(i) : null;
    }

    boolean is(int i, String... words) {
        for (int k = 0; k < words.length; k++) {
            Tok t = get(i + k);
            if (t == null || !t.is(words[k])) {
                return false;
            }
        }
        return true;
    }

    boolean sym(int i, String s) {
        Tok t = get(i);
        return t != null && t.sym(s);
    }

    /** source text of tokens from..to-1 */
    String text(int from, int to) {
        if (from >= to || from >= toks.size()) {
            return "";
        }
        return sql.substring(toks.get(from).start, toks.get(Math.min(to, toks.size()) - 1).end);
    }

    /** index of the bracket closing the one at open */
    int close(int open) {
        int depth = 0;
        for (int i = open; i < toks.size(); i++) {
            if (sym(i, "(")) {
                depth++;
            } else if (sym(i, ")")) {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return toks.size();
    }

    /** start indexes of the comma-separated parts between from and to, plus to at the end */
    List<Integer> split(int from, int to) {
        List<Integer> parts = new ArrayList<>();
        parts.add(from);
        int depth = 0;
        for (int i = from; i < to; i++) {
            if (sym(i, "(")) {
                depth++;
            } else if (sym(i, ")")) {
                depth--;
            } else if (depth == 0 && sym(i, ",")) {
                parts.add(i + 1);
            }
        }
        parts.add(to + 1);
        return parts;
    }

    /** a name as H2 should see it: always quoted, keeping its case */
    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    static String literal(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    static String upper(String s) {
        return s.toUpperCase(Locale.ROOT);
    }
}
