package com.altevio.psql.utilities.sqleditor.utils;

import com.altevio.psql.utilities.sqleditor.contentoutline.SqlStmtNode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Parses AT SQL statements
 */
public class SqlStringParser {

    /**
     * Mutable and static, so setWordCount changes headings for every caller of getStmtHeading.
     */
    private static int WORDCOUNT = 7;//default word count

    /**
     * Either ';' or '#' ends a statement.
     */
    private static final String DELIMITERS = ";#"; // at delimiters //$NON-NLS-1$

    private SqlStringParser() {
    }

    /**
     * Retrieves all the SQL statements in the document as SqlStmtNode arrays.
     * 
     * @param document
     * @return the array of SqlStmtNodes, each representing a SQL statement in the
     *         document.
     */
    public static SqlStmtNode[] getSqlStmtNodes(String document) {
        // This compares by reference. An empty string that is not this literal still yields an
        // empty array, because the first getSqlStmtNode call throws at offset 0.
        if (document == "") { //$NON-NLS-1$
            return new SqlStmtNode[0];
        }
        // assume there is at least one SQL statement
        ArrayList nodesList = new ArrayList();
        boolean moreNodes = true;
        int offset = 0;
        // loop through document in chunks of SQL statements and get all the SqlStmtNodes
        while (moreNodes) {
            try {
                SqlStmtNode stmtNode = getSqlStmtNode(document, offset);
                // Zero-length nodes, such as a delimiter directly after comments, are not kept.
                if (stmtNode.getLength() > 0) {
                    nodesList.add(stmtNode);
                }
                // Moves one character past the node's end so the next search starts beyond the
                // delimiter.
                offset = stmtNode.getOffset() + stmtNode.getLength() + 1;
                if (offset > document.length()) {
                    moreNodes = false;
                }
            } catch (ParseException e) {
                // ParseException is the normal way the loop ends: either the offset ran past the
                // end or only comments remain.
                moreNodes = false;
            }
        }

        // convert from ArrayList to a SqlStmtNode[] 
        SqlStmtNode[] nodes = new SqlStmtNode[nodesList.size()];
        nodesList.toArray(nodes);
        return nodes;

    }

    /**
     * Retrieves all the SQL statements in the document as String arrays.
     * 
     * @param document
     * @return the array of SQL strings, each representing a SQL statement in the
     *         document.
     */
    public static String[] getAllSqlStrings(String document) {

        SqlStmtNode[] sqlStmtNodes = getSqlStmtNodes(document);
        String[] stringArray = new String[sqlStmtNodes.length];
        for (int i = 0; i < sqlStmtNodes.length; i++) {
            stringArray[i] = sqlStmtNodes[i].getSqlString();
        }
        return stringArray;
    }

    /**
     * Given a string and an offset the sqlstring at that offset in the document is
     * returned
     * 
     * @param document -
     *            the document to be parsed
     * @param offset -
     *            the offset of the SQL statement of intrest
     * @return sql text as string
     */
    public static String getSqlStringAtOffset(String document, int offset) {

        SqlStmtNode[] nodes = getSqlStmtNodes(document);

        for (int i = 0; i < nodes.length; i++) {
            if ((offset >= nodes[i].getOffset())
                    && (offset <= nodes[i].getOffset() + nodes[i].getLength())) {
                return nodes[i].getSqlString();
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Method that returns a SqlStmtNode upon parsing the given document starting at
     * the passed in offset.
     * 
     * @param document as a string to be parsed.
     * @param startOffset indicates the offset in the document of where to start the
     *            SQl parsing.
     * @return SqlStmtNode of the data from document starting at the offset.
     * @throws ParseException if there was an error during parsing. For example,
     *             possibly the passed in offset is bigger than the document length.
     */
    private static SqlStmtNode getSqlStmtNode(String document, int startOffset)
            throws ParseException {
        if (startOffset < 0 || startOffset + 1 > document.length()) {
            throw new ParseException(document, startOffset);
        }
        int beginOffset = skipComments(document, startOffset);

        // if the stripped string is now greater than document bounds, there are only comments 
        // between this statement and the end of the document so throw a ParseException
        if (beginOffset + 1 >= document.length()) {
            throw new ParseException(document, beginOffset);
        }

        // Holds the exclusive end index of the statement, which is where its delimiter sits or the
        // document length.
        int stmtEndOffset = getStmtEndPosition(document, beginOffset);
        //the next line is for store procedures since there will be
        //;'s inside the body of the procedure
        try {
            // For CREATE PROCEDURE or FUNCTION, the end moves out to the delimiter that follows
            // the closing END.
            stmtEndOffset = getCompoundStatementEnd(document, beginOffset,
                    stmtEndOffset);
        } catch (NoSuchFieldException nsfe) {
            //we dont really care we will go with the plain end position
        }
        // The node text excludes the terminating delimiter.
        String nodeText = document.substring(beginOffset, stmtEndOffset);
        String sqlString = getStmtHeading(nodeText);
        return new SqlStmtNode(sqlString, nodeText, beginOffset, -1);
    }

    /**
     * Method that returns the index where the dml/ddl stmt ends by checking to see if
     * the sql terminator char is inside an unterminated quote.
     * 
     * @param document
     * @param startPos index for where the stmt begins
     * @return index integer for where the stmt ends
     */
    private static int getStmtEndPosition(String document, int startPos) {
        int currentPosition = startPos;
        // A delimiter at the start gives an empty statement ending where it begins.
        if (DELIMITERS.indexOf(document.charAt(startPos)) != -1) {
            //first char of stmt is delimeter return CurrentPosition
            return currentPosition;
        }
        // Delimiters are returned as tokens so that summing token lengths keeps currentPosition
        // aligned with the document.
        StringTokenizer st = new StringTokenizer(document.substring(startPos),
                DELIMITERS, true);//get all the words in the SQL
        while (true) {
            if (!st.hasMoreTokens()) {
                //end position is length of document
                return document.length();

            }
            String token = st.nextToken();
            currentPosition += token.length();
            // Stops at the first token boundary where both quote counts are even. For "select
            // 'a;b';x" the ';' inside quotes is skipped and 12 is returned, the index of the
            // second ';'.
            if (!stmtHasIncompleteQuote(
                    document.substring(startPos, currentPosition), "\"") //$NON-NLS-1$//$NON-NLS-2$
                    && !stmtHasIncompleteQuote(
                            document.substring(startPos, currentPosition), "'")) { //$NON-NLS-1$                        
                return currentPosition;
            } else {
                continue;
            }
        }
    }

    /**
     * Method that checks if there is an incomplete quote in the stmt.
     * 
     * @param stmt statement to check
     * @param quoteChar the quote char to check the stmt for. example, " or '
     * @return true if there is an incomplete quote.
     */
    private static boolean stmtHasIncompleteQuote(String stmt, String quoteChar) {
        if (stmt.indexOf(quoteChar) == -1) {
            //no quote chars
            return false;
        }
        int quoteCount = 0;
        // Counts every occurrence with no escape handling. A doubled quote such as '' adds two and
        // leaves the balance unchanged.
        for (int i = 0; i <= stmt.length(); i++) {
            i = stmt.indexOf(quoteChar, i);
            if (i == -1) {
                break;
            }
            quoteCount++;
        }
        //if odd number
        if (quoteCount == 0 || quoteCount % 2 == 0) {
            return false;
        }
        return true;
    }

    /**
     * Skips the comments at the start of the given sql stmt.
     * 
     * @param document
     * @param startPos
     */
    private static int skipComments(String document, int startPos) {
        // Only spaces, CR and LF are skipped before a comment marker is checked. Tabs stop the
        // skip.
        int currentPosition = skipNewLineChars(document, startPos);
        if (currentPosition + 2 > document.length()) {
            return currentPosition;
        }
        boolean done = true;
        // Loops so that consecutive comments are all skipped. Despite its name, done is true while
        // scanning continues.
        while (currentPosition + 2 <= document.length() && done) {
            if (document.substring(currentPosition, currentPosition + 2)
                    .equals("//") //$NON-NLS-1$
                    || document.substring(currentPosition, currentPosition + 2)
                            .equals("--")) { //$NON-NLS-1$
                // single-line comment 
                int newLineOffset = document.indexOf('\n', currentPosition);
                if (newLineOffset != -1) {
                    currentPosition = skipNewLineChars(document,
                            newLineOffset + 1);

                } else {
                    currentPosition = document.length();
                }
            } else if (document.substring(currentPosition, currentPosition + 2)
                    .equals("/*")) {
                //found the start of a multi-line comment
                int multiLineEndPos = document.indexOf("*/", currentPosition);
                if (multiLineEndPos != -1) {
                    currentPosition = skipNewLineChars(document,
                            multiLineEndPos + 2);
                } else {
                    currentPosition = document.length();
                }
            } else {
                done = false;
            }
        }
        return currentPosition;
    }

    /**
     * Method that checks to see if a stmt in document is a compound stmt like create
     * procedure. This method knows about stmts like create procedure and checks
     * successive ; char to make sure they are not among stmts in the compound stmt.
     * 
     * @param document
     * @param startPos of the stmt
     * @param currentPosition
     * @return the index where the compound stmt ends.
     * @throws NoSuchFieldException if parsing soemthing wrong and string is in wrong
     *             format
     */
    private static int getCompoundStatementEnd(String document, int startPos,
            int currentPosition) throws NoSuchFieldException {
        //the startPos and currentPosition will be the offsets of just 1 sql stmt not all of them
        if (startPos > document.length() || currentPosition == -1) {
            return currentPosition;
        }
        // Separators count as words in getFirstXWords, so 5 covers only about the first three
        // words: "CREATE", " ", "PROCEDURE", " ", "P", "(".
        String beginingOfSql = getFirstXWords(
                document.substring(startPos, currentPosition).toUpperCase(), 5);
        if ((hasKeyWord("CREATE", beginingOfSql, 0) > -1) //$NON-NLS-1$
                && ((hasKeyWord("PROCEDURE", beginingOfSql, 0) > -1) || (hasKeyWord( //$NON-NLS-1$
                        "FUNCTION", beginingOfSql, 0) > -1))) { //$NON-NLS-1$

            // if here it means there is a create function or procedure            
            //first skip past the END; stmt and see if its the end of the procedure
            //else continue to next statement and check for the END; stmt then.                        
            boolean findEnd = true;
            int endOffset = 0;
            while (findEnd && endOffset < document.length()) {
                // The search covers the whole remaining document from startPos, not just this
                // statement. An END followed only by spaces or line breaks and then a delimiter
                // closes the body. Any other END, such as END IF, moves the search past it.
                endOffset = hasKeyWord("END", document, startPos); //$NON-NLS-1$                
                if (endOffset == -1) {
                    // The caller catches this and falls back to the plain delimiter position.
                    throw new NoSuchFieldException();
                }
                startPos = endOffset + 3;
                endOffset = skipNewLineChars(document, startPos);
                if (endOffset >= document.length()) {
                    // END as the last text in the document ends the statement at the document
                    // length.
                    return endOffset;
                }
                //if reached here then we found an end; stmt
                if (DELIMITERS.indexOf(document.charAt(endOffset)) >= 0) {
                    return endOffset;
                }                
                // else keep going and search for next occurrence of it if any
            }

        } //end if
        // else not a PROCEDURE or FUNCTION stmt. return original ; position
        return currentPosition;

    }

    /**
     * Searches the stmtString, starting at offsetPos, for the keyword as a whole
     * token.
     * 
     * @param keyword no space concatenated word to use to check when in a block.
     * @param stmtString the string of where to search for the keyword from.
     * @param offsetPos position where to start checking
     * @return the offset of the keyword if found, -1 otherwise.
     */
    private static int hasKeyWord(String keyword, String stmtString,
            int offsetPos) {
        String currentKeyword = keyword.toUpperCase();
        String toCheck = stmtString.substring(offsetPos).toUpperCase();
        // Only space, CR, LF, ';' and '#' separate tokens, so "END(" or a tab-separated END does
        // not match. The returned offset is relative to stmtString because counting starts at
        // offsetPos.
        StringTokenizer st = new StringTokenizer(toCheck, " \r\n\r;#", true); //$NON-NLS-1$
        int currentPos = offsetPos;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(currentKeyword)) {
                return currentPos;
            }
            currentPos += token.length();
        }
        return -1;
    }

    /**
     * Method that returns the stmtheadings for the given stmt.
     * 
     * @param stmt
     * @return the first WORDCOUNT number of words for the stmt.
     */
    public static String getStmtHeading(String stmt) {
        return getFirstXWords(stmt, WORDCOUNT);
    }

    /**
     * Returns the first word count number of words in the passed in string.
     * 
     * @param stmt
     * @param wordCount
     */
    public static String getFirstXWords(String stmt, int wordCount) {
        // Separators are returned as tokens and counted, and up to wordCount+1 tokens are kept.
        // For "SELECT a, b FROM t" with wordCount 3 the result is "SELECT a,".
        StringTokenizer st = new StringTokenizer(stmt, " ,(\r\n", true); //$NON-NLS-1$
        int count = 0;
        StringBuffer buffer = new StringBuffer();
        while (st.hasMoreTokens()) {
            buffer.append(st.nextToken());
            if (++count > wordCount) {
                break;
            }
        }
        // Line breaks become spaces so the heading stays on one line.
        return buffer.toString().replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Move the currentPostion along the document until the passed in char is no longer
     * concurrent
     * 
     * @param ch the char to search for
     * @param document
     * @param currentPosition
     */
    private static int skipChars(char ch, String document, int currentPosition) {
        int documentLength = document.length();
        while (currentPosition < documentLength
                && document.charAt(currentPosition) == ch) {
            currentPosition++;
        }
        return currentPosition;
    }

    /**
     * Move the currentPostion along the document until the document's char is
     * no longer a '\r', '\n' or space
     * 
     * @param document
     * @param currentPosition
     */
    public static int skipNewLineChars(String document, int currentPosition) {
        int documentLength = document.length();
        // Tabs are not skipped.
        while (currentPosition < documentLength
                && (document.charAt(currentPosition) == '\r'
                        || document.charAt(currentPosition) == '\n' || document
                        .charAt(currentPosition) == ' ')) {
            currentPosition++;
        }
        return currentPosition;
    }

    /**
     * Sets the word count for getStmtHeading to return.
     * 
     * @param wordCount
     */
    public static void setWordCount(int wordCount) {
        // Takes effect for every later heading in all callers.
        WORDCOUNT = wordCount;
    }

}
