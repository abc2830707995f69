/*
 * Collects a table name and any number of where clauses, each wrapped in parentheses and joined
 * with AND, and keeps their positional arguments in step. query, update and delete pass the joined
 * selection and argument array to SQLiteDatabase. Nothing is cleared after a call, so a reused
 * builder still carries its earlier clauses.
 */
package com.selnenia.techdirect.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds one table's selection from several where clauses, ANDed together, with their arguments
 * kept in order.
 */
public class SelectionBuilder {
    /**
     * Stays null until table() is called; the three database calls pass it on as it is.
     */
    private String table;
    private final StringBuilder selection = new StringBuilder();
    /**
     * Kept in the same order as the clauses' ? placeholders, because each where call appends its
     * clause and its arguments together.
     */
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty clause is skipped, together with any arguments passed with it.
     */
    public SelectionBuilder where(String clause, String... args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        // Puts AND only between clauses, e.g. where("a=?", "1") then where("b=?", "2") gives
        // "(a=?) AND (b=?)" with arguments [1, 2].
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from binding to the neighbouring clauses.
        selection.append('(').append(clause).append(')');
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    private String selection() {
        return selection.toString();
    }

    private String[] selectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, columns, selection(), selectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection(), selectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection(), selectionArgs());
    }
}
