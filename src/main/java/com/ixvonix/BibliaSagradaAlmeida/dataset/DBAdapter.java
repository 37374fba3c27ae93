package com.ixvonix.BibliaSagradaAlmeida.dataset;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The verses, in table "versiculos" (livro, capitulo, versiculo, texto). The database is made on
 * first use from the asset "biblia.sql", statements ending in ";" at the end of a line.
 */
public class DBAdapter {
    private static final String DB_NAME = "biblia.db";
    private static final String DB_SCRIPT = "biblia.sql";

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** One row a verse of chapter capitulo (1-based) of book idBook: versiculo, texto. */
    public Cursor getCapitulo(int idBook, int capitulo) {
        return db.rawQuery("SELECT versiculo, texto FROM versiculos WHERE livro = ? AND capitulo = ? ORDER BY versiculo",
                new String[]{String.valueOf(idBook), String.valueOf(capitulo)});
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try (InputStream in = context.getAssets().open(DB_SCRIPT)) {
                Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
                while (statements.hasNext()) {
                    db.execSQL(statements.next());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Missing asset " + DB_SCRIPT, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
