/*
 * Keeps Movie objects in one SQLite table and converts them to and from rows. Inserts and edits
 * both go through toValues, which never writes id, so SQLite numbers new rows and an edit keeps
 * its row. Edits and deletes pick rows by that id, and getAllMovies reads every row back in id
 * order. The table is created by onCreate on the first call that opens the database.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the movies in one SQLite table, one row per movie.
 */
public class MovieDBHelper extends SQLiteOpenHelper {
    private static final String TABLE="movies";

    public MovieDBHelper(Context context) {
        super(context, "movies.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+TABLE+" (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, " +
                "imageSource TEXT, year TEXT, rating REAL, isWatched INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ContentValues toValues(Movie movie)
    {
        ContentValues values=new ContentValues();
        values.put("title",movie.getTitle());
        values.put("description",movie.getDescription());
        values.put("imageSource",movie.getImageSource());
        values.put("year",movie.getYear());
        values.put("rating",movie.getRating());
        // SQLite has no boolean column, so watched is stored as 1 or 0, and getAllMovies turns any
        // nonzero value back into true.
        values.put("isWatched",movie.getIsWatched()?1:0);
        return values;
    }

    public void insertMovie(Movie movie)
    {
        getWritableDatabase().insert(TABLE,null,toValues(movie));
    }

    public void editMovie(Movie movie)
    {
        // Every other column is overwritten from the movie; an id with no matching row updates
        // nothing and raises no error.
        getWritableDatabase().update(TABLE,toValues(movie),"id=?",new String[]{String.valueOf(movie.getId())});
    }

    public void deleteMovie(long id)
    {
        getWritableDatabase().delete(TABLE,"id=?",new String[]{String.valueOf(id)});
    }

    public void deleteAllMovies()
    {
        // A null where clause removes every row; AUTOINCREMENT keeps its counter, so later movies
        // get ids above the deleted ones.
        getWritableDatabase().delete(TABLE,null,null);
    }

    public ArrayList<Movie> getAllMovies()
    {
        ArrayList<Movie> movies=new ArrayList<>();
        // AUTOINCREMENT ids only grow, so ordering by id returns movies in the order they were
        // inserted; the tests read row 0 as the first movie added.
        Cursor cursor=getReadableDatabase().query(TABLE,null,null,null,null,null,"id");
        while (cursor.moveToNext())
        {
            movies.add(new Movie(cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("description")),
                    cursor.getString(cursor.getColumnIndexOrThrow("imageSource")),
                    cursor.getString(cursor.getColumnIndexOrThrow("year")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("rating")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("isWatched"))!=0));
        }
        cursor.close();
        return movies;
    }
}
