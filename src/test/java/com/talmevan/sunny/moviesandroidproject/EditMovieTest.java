/*
 * Robolectric tests of EditMovie's picture loading, camera result, sharing and cancel, plus the
 * picture in a MovieAdapter row. For the whole class, an HTTPS server on a free localhost port
 * serves the app's own movie.png, so picture downloads go over a real socket. Its certificate is
 * generated for each run with keytool and installed in the JVM-wide default SSL socket factory, so
 * the client side trusts it. Each test opens a fresh EditMovie first, and the picture tests read
 * the shown bitmap back through shown.
 */
package com.talmevan.sunny.moviesandroidproject;

import static android.os.Looper.getMainLooper;
import static com.talmevan.sunny.moviesandroidproject.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class EditMovieTest {
    /** Serves a 48x48 picture over https on this machine, with a certificate made for the test. */
    private static HttpsServer server;
    private static String poster;
    private EditMovie activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The process id in the name keeps test JVMs that run at the same time from sharing one
        // keystore file; deleteOnExit removes the file when the JVM ends.
        File store = new File(System.getProperty("java.io.tmpdir"), "movies-test-" + ProcessHandle.current().pid() + ".p12");
        store.deleteOnExit();
        // The certificate names localhost as a DNS subject alternative name because HTTPS hostname
        // checks compare it with the host in the poster URL.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "test", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-storepass", "secret", "-keystore", store.getPath()).inheritIO().start();
        // A nonzero keytool exit fails the class setup before any test runs.
        assertEquals(0, keytool.waitFor());
        char[] password = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        // The same keystore serves as the trust store, so the client side accepts the certificate
        // the server presents.
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Every HttpsURLConnection created later in this JVM uses this factory unless it is given
        // another, which is how picture downloads reach the test server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // The path is relative, so the tests must run from the module directory.
        byte[] png = Files.readAllBytes(Path.of("src/main/res/drawable/movie.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the poster
        // link.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/poster.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        poster = "https://localhost:" + server.getAddress().getPort() + "/poster.png";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void openNewMovie() {
        // setup() takes the activity through create, start and resume, with witchIntent 2 in its
        // intent.
        activity = Robolectric.buildActivity(EditMovie.class, new Intent().putExtra("witchIntent", 2)).setup().get();
    }

    private static Bitmap shown(ImageView view) {
        // Null means nothing is shown yet; any other drawable is assumed to be a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsPictureFromLink() {
        click(activity, R.id.buttonShow);
        // With the link field empty, the click only shows a toast and starts no download.
        assertEquals("Please enter your image link", ShadowToast.getTextOfLatestToast());

        // Background work runs at once, and its result is posted to the main looper as usual.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ((EditText) activity.findViewById(R.id.editURL)).setText(poster);
        click(activity, R.id.buttonShow);
        // Width 48 matches the served picture, so the bitmap came from the server.
        assertEquals(48, shown(activity.findViewById(R.id.movieImg)).getWidth());
    }

    @Test
    public void showsTakenPhoto() {
        click(activity, R.id.buttonCamera);
        // The camera button must ask for an image capture with a result; the test then answers as
        // the camera app would, with the photo in the "data" extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // assertSame shows that the exact bitmap from the result is displayed, not a copy of it.
        assertSame(photo, shown(activity.findViewById(R.id.movieImg)));
    }

    @Test
    public void sharesMovie() {
        ((EditText) activity.findViewById(R.id.editSubject)).setText("Jaws");
        ((EditText) activity.findViewById(R.id.editBody)).setText("A shark.");
        click(activity, R.id.buttonShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Jaws", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a fixed first line, then the subject, then the body, joined by
        // newlines.
        assertEquals("I liked this movie.\nJaws\nA shark.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelSavesNothing() {
        ((EditText) activity.findViewById(R.id.editSubject)).setText("Jaws");
        click(activity, R.id.buttonCancel);
        assertTrue(activity.isFinishing());
        // Cancel finishes the activity and leaves the table empty, even with a subject typed in.
        assertTrue(new MovieDBHelper(activity).getAllMovies().isEmpty());
    }

    @Test
    public void rowShowsPictureFromLink() throws InterruptedException {
        MovieAdapter adapter = new MovieAdapter(activity, R.layout.movie_style);
        adapter.add(new Movie("Jaws", "", poster, "1975", -1, false));
        ImageView picture = adapter.getView(0, null, new ListView(activity)).findViewById(R.id.movieImage);
        // The download runs on its own thread, as in the app; its result arrives through the main looper.
        for (int i = 0; i < 200 && shown(picture) == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(48, shown(picture).getWidth());
    }
}
