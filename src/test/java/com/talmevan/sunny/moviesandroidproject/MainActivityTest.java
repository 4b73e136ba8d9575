/*
 * Robolectric tests of MainActivity's list, menu, add, edit and delete flows against the real
 * MovieDBHelper database. Each test launches a fresh activity and can write rows straight through
 * helper, then pause and resume the activity so it reloads them. The static helpers click,
 * clickDialog and next are also used by the other test classes. They press a view or a dialog
 * button and idle the main looper, or start the activity that an intent asked for. Rows are built
 * by calling the adapter's getView directly, so their texts, colours and eye icons can be checked
 * without a layout pass.
 */
package com.talmevan.sunny.moviesandroidproject;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MovieDBHelper helper;
    private ListView list;

    @Before
    public void launch() {
        // Robolectric gives each test fresh app storage, so the table starts empty, as
        // launchShowsListAndMenu checks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        helper = new MovieDBHelper(activity);
        list = activity.findViewById(R.id.moviesList);
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test asserts
        // anything.
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each call sees the next start;
        // the class check fails the test if a different activity was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new activity the extras the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private MenuBuilder menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        // The activity inflates its menu into a MenuBuilder that the test owns, so no action bar
        // is needed.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void clickMenu(int id) {
        MenuBuilder menu = menu();
        menu.performItemAction(menu.findItem(id), 0);
        shadowOf(getMainLooper()).idle();
    }

    private void resume() {
        // Pausing and resuming reruns onResume, which is how the activity picks up rows written
        // directly through helper.
        controller.pause().resume();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row view on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void launchShowsListAndMenu() {
        assertEquals(0, list.getAdapter().getCount());
        MenuBuilder menu = menu();
        assertEquals(2, menu.size());
        assertEquals("Delete all", menu.findItem(R.id.deleteAllMenu).getTitle().toString());
        assertEquals("Exit", menu.findItem(R.id.exitMenu).getTitle().toString());
    }

    @Test
    public void listsStoredMovies() {
        // Alien is inserted first and is therefore row 0, since rows come back in id order.
        helper.insertMovie(new Movie("Alien", "space", "", "1979", 3.5, true));
        helper.insertMovie(new Movie("Jaws", "shark", "", "1975", -1, false));
        resume();

        assertEquals(2, list.getAdapter().getCount());
        View watched = row(0);
        assertEquals("Alien", ((TextView) watched.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("1979", ((TextView) watched.findViewById(R.id.textYear)).getText().toString());
        assertEquals(R.drawable.open_eye, shadowOf(((ImageView) watched.findViewById(R.id.imageIsWached)).getDrawable()).getCreatedFromResId());
        // A watched movie's title is dark green; the unwatched one keeps a plain TextView's
        // default colour.
        assertEquals(Color.rgb(0, 85, 0), color(watched, R.id.textTitle));

        View unrated = row(1);
        assertEquals(R.drawable.closed_eye, shadowOf(((ImageView) unrated.findViewById(R.id.imageIsWached)).getDrawable()).getCreatedFromResId());
        assertEquals(new TextView(activity).getCurrentTextColor(), color(unrated, R.id.textTitle));
    }

    @Test
    public void ratingBandsColourRows() {
        // Each rating is paired with the year colour expected for it: 2 and 2.5 share rgb(85, 0,
        // 0), and 4 and 4.5 share rgb(0, 170, 0). Red fades as the rating rises to 2.5, and green
        // grows from 4 to 5.
        double[] ratings = {0, 1, 2, 2.5, 4, 4.5, 5};
        int[] colours = {Color.rgb(255, 0, 0), Color.rgb(170, 0, 0), Color.rgb(85, 0, 0), Color.rgb(85, 0, 0),
                Color.rgb(0, 170, 0), Color.rgb(0, 170, 0), Color.rgb(0, 255, 0)};
        for (double rating : ratings)
            helper.insertMovie(new Movie("M" + rating, "", "", "2000", rating, false));
        resume();
        // Rows come back in insertion order, so row i belongs to ratings[i].
        for (int i = 0; i < ratings.length; i++)
            assertEquals("rating " + ratings[i], colours[i], color(row(i), R.id.textYear));
    }

    @Test
    public void addsMovieByHand() {
        click(activity, R.id.buttonAdd);
        // The positive button of the add dialog leads to EditMovie for typing a movie in; the
        // negative one leads to the web search.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        EditMovie edit = next(activity, EditMovie.class);

        click(edit, R.id.buttonSave);
        // Saving without a subject only shows a toast; the screen stays open and nothing is
        // stored.
        assertEquals("You MUST to fill the Subject line!!", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(helper.getAllMovies().isEmpty());

        ((EditText) edit.findViewById(R.id.editSubject)).setText("Casablanca");
        ((EditText) edit.findViewById(R.id.editYear)).setText("1942");
        ((RatingBar) edit.findViewById(R.id.ratingBar)).setRating(4);
        click(edit, R.id.buttonSave);
        assertTrue(edit.isFinishing());

        resume();
        assertEquals(1, list.getAdapter().getCount());
        Movie saved = helper.getAllMovies().get(0);
        assertEquals("Casablanca", saved.getTitle());
        assertEquals("1942", saved.getYear());
        // A delta of 0 checks that the rating bar's 4 is stored exactly.
        assertEquals(4, saved.getRating(), 0);
    }

    @Test
    public void editsMovieInPlace() {
        helper.insertMovie(new Movie("Alien", "space", "", "1979", 4, false));
        resume();
        long id = helper.getAllMovies().get(0).getId();

        list.performItemClick(null, 0, 0);
        EditMovie edit = next(activity, EditMovie.class);
        assertEquals("Alien", ((EditText) edit.findViewById(R.id.editSubject)).getText().toString());
        ((EditText) edit.findViewById(R.id.editSubject)).setText("Aliens");
        ((EditText) edit.findViewById(R.id.editYear)).setText("1986");
        click(edit, R.id.buttonSave);

        List<Movie> movies = helper.getAllMovies();
        assertEquals(1, movies.size());
        // The unchanged id shows that the save updated the row instead of inserting a new one, and
        // the unchanged rating shows that untouched fields are kept.
        assertEquals(id, movies.get(0).getId());
        assertEquals("Aliens", movies.get(0).getTitle());
        assertEquals("1986", movies.get(0).getYear());
        assertEquals(4, movies.get(0).getRating(), 0);
    }

    @Test
    public void longPressCancelsEditsOrDeletes() {
        helper.insertMovie(new Movie("Alien", "", "", "1979", -1, false));
        helper.insertMovie(new Movie("Jaws", "", "", "1975", -1, false));
        resume();

        // The listener is called directly for position 1, Jaws. In the dialog, neutral cancels,
        // negative opens the movie for editing and positive deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, helper.getAllMovies().size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        EditMovie edit = next(activity, EditMovie.class);
        assertEquals("Jaws", ((EditText) edit.findViewById(R.id.editSubject)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The list shrinks without a resume, so the delete also refreshes the adapter.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, helper.getAllMovies().size());
        assertEquals("Alien", helper.getAllMovies().get(0).getTitle());
    }

    @Test
    public void menuDeletesAllAndExits() {
        helper.insertMovie(new Movie("Alien", "", "", "1979", -1, false));
        resume();

        clickMenu(R.id.deleteAllMenu);
        // The negative button leaves all rows in place.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());

        clickMenu(R.id.deleteAllMenu);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(helper.getAllMovies().isEmpty());

        clickMenu(R.id.exitMenu);
        assertTrue(activity.isFinishing());
    }
}
