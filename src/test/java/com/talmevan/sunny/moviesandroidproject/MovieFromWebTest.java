/*
 * End-to-end test of adding a movie found by web search, going from the main screen through the
 * add dialog, MovieFromWeb and EditMovie into the database. Before the class runs, it starts the
 * search server from stubs in a separate JVM and waits until its port accepts connections, so
 * MovieFromWeb's real HTTP request gets canned JSON. The inline executor makes SearchTask run
 * within the click, so results are listed as soon as the looper idles.
 */
package com.talmevan.sunny.moviesandroidproject;

import static com.talmevan.sunny.moviesandroidproject.MainActivityTest.click;
import static com.talmevan.sunny.moviesandroidproject.MainActivityTest.clickDialog;
import static com.talmevan.sunny.moviesandroidproject.MainActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieFromWebTest {
    private static Process stub;

    /** Starts the search stub as README does, on the port that R.string.search_url names. */
    @BeforeClass
    public static void startStub() throws Exception {
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MovieSearchServer.java")
                .inheritIO().start();
        // Connects up to 301 times, 100 ms apart (about 30 seconds); the last connection error is
        // rethrown at the limit, or as soon as the server process has died.
        for (int tries = 0; ; tries++) {
            // A successful connection only proves the port accepts; the socket is closed at once.
            try (Socket socket = new Socket("localhost", 8765)) {
                return;
            } catch (java.io.IOException e) {
                if (tries == 300 || !stub.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopStub() {
        // Ending the process frees the port for the next run.
        stub.destroy();
    }

    @Test
    public void addsMovieFoundOnTheWeb() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.buttonAdd);
        // The negative button of the add dialog is the web search path.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        MovieFromWeb web = next(main, MovieFromWeb.class);
        ListView results = web.findViewById(R.id.webList);
        EditText search = web.findViewById(R.id.editSearch);

        click(web, R.id.buttonSearch);
        assertEquals("Please enter a movie title", ShadowToast.getTextOfLatestToast());
        // An empty field only shows a toast; no request is sent and the list stays empty.
        assertEquals(0, results.getAdapter().getCount());

        search.setText("star");
        click(web, R.id.buttonSearch);
        // "star" matches two catalog titles, which are listed in catalog order.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Star Wars", ((Movie) results.getAdapter().getItem(0)).getTitle());
        assertEquals("Star Trek", ((Movie) results.getAdapter().getItem(1)).getTitle());

        results.performItemClick(null, 1, 1);
        EditMovie edit = next(web, EditMovie.class);
        assertEquals("Star Trek", ((EditText) edit.findViewById(R.id.editSubject)).getText().toString());
        assertEquals("2009", ((EditText) edit.findViewById(R.id.editYear)).getText().toString());
        // Saving here adds a new row, which is read back below through a fresh helper.
        click(edit, R.id.buttonSave);

        List<Movie> stored = new MovieDBHelper(main).getAllMovies();
        assertEquals(1, stored.size());
        assertEquals("Star Trek", stored.get(0).getTitle());
        assertEquals("2009", stored.get(0).getYear());

        search.setText("no such film");
        click(web, R.id.buttonSearch);
        // With no matches, the list is cleared instead of still showing the earlier results.
        assertTrue(results.getAdapter().isEmpty());
    }
}
