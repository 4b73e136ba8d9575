/*
 * Shows a form for one movie, fills it from a parceled Movie when one is passed, and saves it
 * through MovieDBHelper as a new row or an update, depending on the "witchIntent" extra. Buttons
 * all go through onClick. Show starts ImgTask, which downloads the typed image link off the UI
 * thread and puts the bitmap in movieImg. Camera starts a capture whose thumbnail comes back
 * through onActivityResult. Share sends the title and description as plain text. Save writes to
 * the database and finishes, so the list that started this screen can reload.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class EditMovie extends AppCompatActivity {
    private EditText editSubject;
    private EditText editBody;
    private EditText editURL;
    private EditText editYear;
    private CheckBox isWatchedCheck;
    private Movie movie;
    private MovieDBHelper helper;
    /**
     * Mode read from the intent: 1 and 3 prefill from the passed movie, 1 updates that movie on
     * save, 2 and 3 insert a new row.
     */
    private int witchIntent;
    private ImageView movieImg;
    private RatingBar ratingBar;
    /**
     * Set by the Show button; on insert the typed URL is stored only when this is true, otherwise
     * the image source is saved as "".
     */
    private boolean isShowClicked=false;
    private final static int CAMERA_REQUEST=111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_movie);

        editSubject=findViewById(R.id.editSubject);
        editBody=findViewById(R.id.editBody);
        editYear=findViewById(R.id.editYear);
        editURL=findViewById(R.id.editURL);
        isWatchedCheck=findViewById(R.id.isWatchedCheck);
        movieImg=findViewById(R.id.movieImg);
        ratingBar=findViewById(R.id.ratingBar);
        helper=new MovieDBHelper(this);

        // A missing extra counts as mode 1, the edit path.
        witchIntent=getIntent().getIntExtra("witchIntent",1);
        if(witchIntent==1||witchIntent==3)
        {
            try
            {
                Bundle data=getIntent().getExtras();
                // In the prefilled modes the rating bar only displays the stored rating; in mode 2
                // it stays editable.
                ratingBar.setIsIndicator(true);
                // With no extras, data is null and this throws a NullPointerException, which the
                // catch below logs, leaving the fields blank and movie null.
                movie=data.getParcelable("movie");
                editSubject.setText(movie.getTitle());
                editYear.setText(movie.getYear());
                editBody.setText(movie.getDescription());
                editURL.setText(movie.getImageSource());
                isWatchedCheck.setChecked(movie.getIsWatched());
                ratingBar.setRating((float)movie.getRating());
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View view)
    {
        Intent intent;
        String subject;
        switch (view.getId())
        {
            case R.id.buttonCancel:
                finish();
                break;

            case R.id.buttonCamera:
                 intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The result comes back to onActivityResult tagged with CAMERA_REQUEST.
                startActivityForResult(intent, CAMERA_REQUEST);
                break;

            case R.id.buttonShow:
                // The flag is raised even when the field is empty and no download starts.
                isShowClicked=true;
                if(editURL.getText().toString().isEmpty())
                    Toast.makeText(this,"Please enter your image link",Toast.LENGTH_SHORT).show();
                else
                {
                    // The download runs in the background; onPostExecute then sets movieImg on the
                    // UI thread.
                    ImgTask task=new ImgTask();
                    task.execute(editURL.getText().toString());
                }
                break;

            case R.id.buttonShare:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                subject=editSubject.getText().toString();
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, "I liked this movie.\n"+subject+"\n"+editBody.getText().toString());
                startActivity(Intent.createChooser(intent, "How do you want to share?"));
                break;

            case R.id.buttonSave:
                if(editSubject.getText().toString().isEmpty())
                    Toast.makeText(this,"You MUST to fill the Subject line!!",Toast.LENGTH_SHORT).show();
                else
                {
                    // Modes 2 and 3 build a fresh Movie with the six-argument constructor, so its
                    // id stays 0 and the passed movie, if any, is not changed.
                    if(witchIntent==2||witchIntent==3)
                    {
                        if(isShowClicked)
                            movie = new Movie(editSubject.getText().toString(), editBody.getText().toString(),editURL.getText().toString(),editYear.getText().toString(),ratingBar.getRating(),isWatchedCheck.isChecked());
                        else
                            movie = new Movie(editSubject.getText().toString(), editBody.getText().toString(),"",editYear.getText().toString(),ratingBar.getRating(),isWatchedCheck.isChecked());

                        helper.insertMovie(movie);
                    }
                    else
                    {
                        // Mode 1 changes the parceled movie in place, so it keeps the id that
                        // helper.editMovie needs. The rating is not copied because the bar is
                        // read-only in this mode.
                        movie.setTitle(editSubject.getText().toString());
                        movie.setDescription(editBody.getText().toString());
                        movie.setImageSource(editURL.getText().toString());
                        movie.setYear(editYear.getText().toString());
                        movie.setWatched(isWatchedCheck.isChecked());
                        helper.editMovie(movie);
                    }
                    Toast.makeText(this,"The movie saved",Toast.LENGTH_SHORT).show();
                    // Returning to MainActivity runs its onResume, which reloads the list from the
                    // database.
                    finish();
                }
                break;
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled capture returns no data
        if (requestCode==CAMERA_REQUEST && resultCode==RESULT_OK && data!=null && data.getExtras()!=null)
        {
            // The capture intent returns a small thumbnail bitmap under the "data" extra; it is
            // only shown, not stored in the movie.
            Bitmap bitmap= (Bitmap) data.getExtras().get("data");
            movieImg.setImageBitmap(bitmap);
        }
    }


    /**
     * Fetches one image URL with a GET and decodes it into a Bitmap; every failure ends as a null
     * result.
     */
    public class ImgTask extends AsyncTask<String,Void,Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String ... params)
        {
            Bitmap img=null;
            try
            {
                URL u=new URL(params[0]);
                // The cast works only for https links; any other scheme throws ClassCastException,
                // which the RuntimeException catch logs, so the result is null.
                HttpsURLConnection connection=(HttpsURLConnection)u.openConnection();
                try
                {
                    // A response other than 200 leaves img null. The finally block disconnects on
                    // every path.
                    if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
                        img=null;
                    else
                    {
                        InputStream in=connection.getInputStream();
                        // decodeStream returns null when the bytes are not a decodable image.
                        img=BitmapFactory.decodeStream(in);
                        in.close();
                    }
                }
                finally
                {
                    connection.disconnect();
                }

            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }
            catch (RuntimeException e)
            {

                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            // A null bitmap from a failed download leaves the view with no image.
            movieImg.setImageBitmap(img);
        }
    }
}
