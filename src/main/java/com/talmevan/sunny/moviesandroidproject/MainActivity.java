/*
 * Lists the stored movies and routes every dialog choice through one
 * DialogInterface.OnClickListener. The fromWhere field records which dialog is open, so each
 * dialog sets it before showing. Tapping a row opens EditMovie in mode 1 with that movie. A long
 * press offers delete or edit for the row saved in pos. The add dialog chooses manual entry
 * (EditMovie mode 2) or MovieFromWeb. The menu's delete-all clears both the database and the
 * adapter. onResume reloads the whole list from MovieDBHelper, which picks up changes made on
 * other screens.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,DialogInterface.OnClickListener
{
    /**
     * These tags tell the shared onClick(DialogInterface, int) which dialog a button press came
     * from.
     */
    private static final int FROM_ON_CLICK = 1;
    private static final int FROM_ON_LONG_CLICK = 2;
    private static final int FROM_ON_MENU_CLICK = 3;
    private MovieAdapter adapter;
    private ListView moviesList;
    private MovieDBHelper helper;
    /**
     * Row index saved by the long press and read back when that dialog's button is pressed.
     */
    private int pos=0;
    private int fromWhere=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper=new MovieDBHelper(this);
        adapter=new MovieAdapter(this,R.layout.movie_style);
        moviesList=findViewById(R.id.moviesList);
        moviesList.setAdapter(adapter);
        moviesList.setOnItemClickListener(this);
        moviesList.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing first prevents duplicate rows. Reloading on every resume shows inserts and
        // edits made in EditMovie after returning.
        adapter.clear();
        adapter.addAll(helper.getAllMovies());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Movie movie=adapter.getItem(position);
        Intent intent=new Intent(this,EditMovie.class);
        // Mode 1 makes EditMovie prefill from the movie and update it on save.
        intent.putExtra("witchIntent",1);
        intent.putExtra("movie",movie);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        pos=position;
        // This must be set before show(), because the button callback branches on it.
        fromWhere=FROM_ON_LONG_CLICK;
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("DELETE OR EDIT")
                .setMessage("Do you want to DELETE this movie or to EDIT?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("DELETE",this)
                .setNegativeButton("EDIT",this)
                .setNeutralButton("CANCEL",this)
                .create();
        dialog.show();
        // Returning true marks the long press as handled, so the plain item click does not also
        // fire.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // CANCEL (BUTTON_NEUTRAL) matches no inner case in any branch, so it only closes the
        // dialog.
        switch (fromWhere)
        {
            case FROM_ON_CLICK:
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(this, EditMovie.class);
                        // Mode 2 sends no movie extra, so EditMovie opens blank with an editable
                        // rating.
                        intent.putExtra("witchIntent", 2);
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        startActivity(new Intent(this,MovieFromWeb.class));
                        break;
                }
                break;

            case FROM_ON_LONG_CLICK:
                Movie movie=adapter.getItem(pos);
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The row is deleted in the database by id, then removed from the adapter,
                        // so the list updates without a reload.
                        helper.deleteMovie(movie.getId());
                        adapter.remove(movie);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent intent=new Intent(this,EditMovie.class);
                        intent.putExtra("witchIntent",1);
                        intent.putExtra("movie",movie);
                        startActivity(intent);
                        break;
                }
                break;

            case FROM_ON_MENU_CLICK:
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only YES acts; NO and CANCEL fall through and just close the dialog.
                        helper.deleteAllMovies();
                        adapter.clear();
                        break;
                }
                break;
        }
    }


    /**
     * Opens the add dialog and tags its buttons as FROM_ON_CLICK.
     */
    public void onClick(View v)
    {
        fromWhere=FROM_ON_CLICK;
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("WEB OR MANUAL")
                .setMessage("How do you want to add movie?")
                .setIcon(R.drawable.movie)
                .setPositiveButton("MANUAL",this)
                .setNegativeButton("WEBSITE",this)
                .setNeutralButton("CANCEL",this)
                .create();

        dialog.show();
    }

    /**
     * Handles menu items: delete-all asks for confirmation through the shared dialog listener, and
     * exit finishes this activity.
     */
    public void onMenueClick(MenuItem item)
    {
        AlertDialog dialog;
        switch (item.getItemId())
        {
            case R.id.deleteAllMenu:
                fromWhere=FROM_ON_MENU_CLICK;
                dialog=new AlertDialog.Builder(this)
                        .setTitle("DELETE ALL")
                        .setMessage("Are you sure that you want to delete all?")
                        .setPositiveButton("YES",this)
                        .setNegativeButton("NO",this)
                        .setNeutralButton("CANCEL",this)
                        .create();
                dialog.show();
                break;

            case R.id.exitMenu:
                finish();
                break;
        }
    }
}
