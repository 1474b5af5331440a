/*
 * Holds the parts of a database query or write: table, a selection with ? placeholders, bound
 * arguments, values, ordering and limit, all passed on through getters. Constructors that take
 * columns build the selection themselves, and they also fill builder with a readable summary.
 * Constructors that take a StringBuilder use that selection as given. When the column and argument
 * arrays are missing or of the wrong length, selection stays null.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;

public class SqlQuery {

    public enum SortOrder {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        public final String keyword;

        SortOrder(String keyword) {
            this.keyword = keyword;
        }

        public static SortOrder[] all() {
            return new SortOrder[]{
                    ASCENDING,
                    DESCENDING,
            };
        }

        public String getKeyword() {
            return keyword;
        }
    }

    public enum Operator {
        /**
         * Each symbol ends in ?, so every column in the selection consumes one entry of
         * selectionArgs, in column order.
         */
        EQUAL("=?"),
        NOT_EQUAL("!=?"),
        GREATER_THAN(">?"),
        LOWER_THAN("<?");

        public final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }

        public static Operator[] all() {
            return new Operator[]{
                    EQUAL,
                    NOT_EQUAL,
                    GREATER_THAN,
                    LOWER_THAN
            };
        }

        public String getSymbol() {
            return symbol;
        }
    }

    public String[] projection;
    public String sortColumn;
    public ContentValues values;
    public String[] columns;
    public String[] selectionArgs;
    public Operator operator = Operator.EQUAL;
    /**
     * selection is the WHERE text; builder is only a descriptive string of the table, selection
     * and arguments, built alongside it.
     */
    public StringBuilder selection, builder;
    public String table;
    public SortOrder sortOrder;
    public String limit;

    /**
     * Requires columns and selectionArgs of equal length; otherwise it returns and leaves
     * selection and builder as they were. Example: columns [a, b], args [1, 2] and EQUAL give the
     * selection "a=? AND b=?".
     */
    public final void buildSelection() {
        if (columns == null || selectionArgs == null || columns.length != selectionArgs.length) {
            return;
        }

        this.selection = new StringBuilder("");
        builder = new StringBuilder(this.table);
        for (int i = 0; i < columns.length; i++) {
            selection.append(columns[i] + operator.getSymbol());

            if (((i + 1) < columns.length)) {
                selection.append(" AND ");
            }
        }

        appendOrder();
    }

    /**
     * Needs builder and selection already set by one of the build methods. For table t and the
     * example above, builder ends as "t - a=? AND b=? [ 1 2 ]".
     */
    public final void appendOrder() {
        builder.append(" - " + selection.toString() + " [");

        for (String selectionArg : selectionArgs) {
            builder.append(" " + selectionArg);
        }

        builder.append(" ]");
    }

    public final void buildRangeSelection() {
        // Accepts exactly two columns and two arguments: columns [start, end] give "start>=? AND
        // end<=?", an inclusive range.
        if (columns == null || selectionArgs == null || !(columns.length == 2) || !(selectionArgs.length == 2)) {
            return;
        }

        builder = new StringBuilder(this.table);
        selection = new StringBuilder("");
        selection = selection.append(columns[0]).append(">=?");

        selection.append(" AND ");

        selection = selection.append(columns[1]).append("<=?");

        appendOrder();
    }

    public String[] getProjection() {
        return projection;
    }

    public ContentValues getValues() {
        return values;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getLimit() {
        return limit;
    }

    public String getOrderBy() {
        // Falls back to ASC when no sortOrder is set, and the result carries a trailing space, as
        // in "time DESC ".
        return sortColumn + " " + (sortOrder != null ? sortOrder.getKeyword() : "ASC") + " ";
    }

    public String getSelection() {
        return selection != null ? selection.toString() : null;
    }

    public String getTable() {
        return table;
    }

    public SqlQuery(String table, String[] columns, String[] selectionArgs, ContentValues values) {
        this.table = table;
        this.values = values;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        buildSelection();
    }

    public SqlQuery(String table, String[] columns, String[] selectionArgs, Operator operator, SortOrder sortOrder, String sortColumn, Integer limit) {
        this.table = table;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        this.operator = operator;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        this.limit = limit != null ? limit.toString() : null;

        buildSelection();
    }

    /**
     * Uses a ready-made selection as is; table, columns and builder stay null.
     */
    public SqlQuery(StringBuilder selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Like the two-argument form, but it also sets the table, values and ordering; no selection is
     * built and builder stays null.
     */
    public SqlQuery(String table,
             StringBuilder selection,
             String[] selectionArgs,
             ContentValues values,
             SortOrder sortOrder,
             String sortColumn,
             Integer limit) {
        this.selection = selection;
        this.table = table;
        this.selectionArgs = selectionArgs;
        this.values = values;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        this.limit = limit != null ? limit.toString() : null;
    }


    /**
     * The three-argument form always builds a range selection rather than an operator one.
     */
    public SqlQuery(String table, String[] columns, String[] selectionArgs) {
        this.table = table;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        buildRangeSelection();
    }

}
