package com.altevio.psql.utilities.core.util;

import com.altevio.core.util.SafeMatcher;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.LoginException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;

/**
 * Estimates how many rows a query returns by running a COUNT(*) form of it. A count of -1 means no
 * count was obtained.
 */
public class QueryUtils {
	
	/**Used for parsing queries to find the TOP clause. The matching is case sensitive,
	 * so it is applied to the uppercased query.
	 */
	private final static SafeMatcher topClauseMatcher = new SafeMatcher("TOP [0-9]+");

	private QueryUtils() {}

	/**
	 * Returns -1 when the query has no whole-word FROM, because the fast path returns that value
	 * without throwing. Exceptions from the fallback reach the caller.
	 */
	public static int getQueryRowCount(IDatabase database, String query)
			throws DBException, LoginException, SQLException
	{
		int rowCount = -1;
		try
		{
			rowCount = getQueryRowCountFaster(database, query);
		} catch (Exception ex)
		{
			//We can get here for many reasons including query errors. This falls back
			//to counting the rows with a wrapped query.
			rowCount = getQueryRowCountFallback(database, query);
		}
		return rowCount;
	}

	private static int getQueryRowCountFaster(IDatabase database, String query) throws DBException, LoginException, SQLException
	{
		// Positions found in this uppercased copy are applied to sb, which holds the original
		// text, so both must have the same length.
		String queryString = query.toUpperCase();
		StringBuilder sb = new StringBuilder(query);
		
		String fromClause = "FROM";
		//The word FROM could be part of a table or column name, so only the first
		//whole word FROM is used to split the query.
		String[] twoSides = queryString.split("\\b" + fromClause + "\\b", 2);
		// With no FROM, -1 is returned directly rather than through the fallback.
		if(twoSides.length == 1) return -1;

		//Length of the select part before the first FROM.
		int countPosEnd = twoSides[0].length();
		
		//Omit the ORDER BY clause if it exists because its irrelevant for row counts.
		int orderBy = queryString.indexOf("ORDER BY");
		if(orderBy != -1)
		{
			// This delete must run before the replace below. orderBy was measured on the
			// unmodified query, and the replace changes the length of the prefix.
			sb.delete(orderBy, sb.length());
		}
		
		//If there is a Group By clause, UNION/DISTINCT clause or a function call such as an aggregate in the select part we need to do a nested select otherwise we can replace everything from the beginning
		//of the query in order to get the row count until the first from clause with SELECT count(*)
		int groupBy = queryString.indexOf("GROUP BY");
		boolean isUnionOrDistinct = checkForKeywords(queryString, "UNION;DISTINCT");
		String selectQuery;
		if(groupBy != -1 || isUnionOrDistinct || twoSides[0].contains("("))
		{
			selectQuery = getWrappedQuery(sb);
		}else
		{
			// For example, "select a, b from t" gives countPosEnd 12 and becomes "SELECT COUNT(*)
			// from t".
			selectQuery = sb.replace(0, countPosEnd, "SELECT COUNT(*) ").toString();
		}
		
		// Only the select part is searched, so a TOP inside a later subquery is ignored.
		int topClause = getTopClauseNumber(queryString.substring(0,countPosEnd));
		
		int returnedCount = executeCountQuery(database, selectQuery);
		
		// The TOP was removed along with the select list, so the count is capped here. "SELECT TOP
		// 10 * FROM T" over 50 rows yields 10. A topClause of -1 (none) or 0 leaves the count
		// unchanged.
		if (topClause > 0 && topClause < returnedCount)
		{
			returnedCount = topClause;
		}
		
		return returnedCount;
	}

	/**
	 * Gets the row count by wrapping the query in a nested SELECT COUNT(*).
	 */
	private static int getQueryRowCountFallback(IDatabase database, String query) throws DBException, LoginException, SQLException
	{
		String queryString = removeOrderByKeyword(query);
		
		String selectQuery = getWrappedQuery(queryString);

		return executeCountQuery(database, selectQuery);
	}
	
	/**
	 * Executes the query to get the row count.
	 * The Statement is closed before returning.
	 */
	private static int executeCountQuery(IDatabase database, String queryString) throws DBException, LoginException, SQLException
	{
		int rowCount = -1;
		Statement statement = null;
		try
		{
			statement = database.executeSQLCommand(queryString);
			ResultSet resultSet = statement.getResultSet();
			// The result of next() is not checked. A count query returns one row, with the count
			// in column 1.
			resultSet.next();
			rowCount = resultSet.getInt(1);
		} finally
		{
			close(statement);
		}
		return rowCount;
	}
	
	/**
	 * The trailing alias A names the derived table, as in "SELECT COUNT(*) FROM ( SELECT x FROM t
	 * ) A".
	 */
	private static String getWrappedQuery(CharSequence charSequence)
	{
		return new StringBuilder("SELECT COUNT(*) FROM ( ")
				.append(charSequence)
				.append(" ) A")
				.toString();
	}
	
	/** 
	 * Return true if <b>any</b> of the keywords that are passed in exist as a whole word in the text
	 * entered.
	 * 
	 * @param queryString
	 * 			The string to look for keywords in.
	 * @param semicolonDelimitedKeywords
	 * 			A semi colon delimited list of keywords to look for
	 */
	private static boolean checkForKeywords(String queryString, String semicolonDelimitedKeywords)
	{
		// Keywords go into the regex unescaped, so they must be plain words without regex
		// metacharacters or semicolons.
		String[] keywords = semicolonDelimitedKeywords.split(";");
		StringBuffer regexpTextBuffer = new StringBuffer();//Constructs a regexp string to match for any of the strings passed in
		for(String keyword : keywords)
		{
			regexpTextBuffer.append("\\b").append(keyword).append("\\b|");
		}
		//Get a regex string that looks like "\\bUNION\\b|\\bDISTINCT\\b"
		regexpTextBuffer.deleteCharAt(regexpTextBuffer.length() - 1);
		String[] hasUnion = queryString.split(regexpTextBuffer.toString());
		if(hasUnion.length > 1)
		{
			return true;
		}
		return false;
	}
	
	private static int getTopClauseNumber(String fromSubstring)
	{
		int topClauseNumber = -1;
		Matcher matcher= (Matcher) topClauseMatcher.get();
		matcher.reset(fromSubstring);
		if(matcher.find())
		{
			String topClause = fromSubstring.substring(matcher.start(),matcher.end());
			String[] split = topClause.split(" ");
			if(split.length >= 2)
			{
				try
				{
					// A number too large for an int, such as TOP 99999999999, throws here and
					// leaves -1.
					topClauseNumber = Integer.parseInt(split[1]);
				} catch(NumberFormatException ex)
				{
					//Invalid number, keep the default.
				}
			}
		}
		return topClauseNumber;
	}
	
	/**
	 * Removes the Order By keyword if exists in the query
	 * 
	 * @return the query string w/o keyword if exists
	 */
	private static String removeOrderByKeyword(String query)
	{
		String queryString = query.toUpperCase();
		
		int index = queryString.lastIndexOf("ORDER BY");
		if(index == -1)
		{
			return query;
		}

		// If the text after the last ORDER BY contains FROM or closes a parenthesis it did not open,
		// that ORDER BY belongs to a subquery or is not the final clause.
		if(queryString.substring(index).contains("FROM")
				|| hasUnmatchedClosingParenthesis(queryString.substring(index)))  // not in whole query, just a subquery, don't remove
		{
			return query;
		}

		return query.substring(0, index).trim();
	}

	private static boolean hasUnmatchedClosingParenthesis(String text)
	{
		int depth = 0;
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == '(')
			{
				depth++;
			} else if(c == ')')
			{
				depth--;
				if(depth < 0)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Close failures are swallowed so they never replace an exception or count coming out of the
	 * try block.
	 */
	private static void close(Statement statement)
	{
		if(statement != null)
		{
			try
			{
				statement.close();
			} catch (SQLException e)
			{
				//Ignored.
			}
		}
	}

}
