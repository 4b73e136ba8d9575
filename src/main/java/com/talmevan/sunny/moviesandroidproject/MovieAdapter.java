/*
 * Renders each Movie as a list row with its title and year, an open-eye icon when watched, and a
 * text color picked from its rating. Each row's image is downloaded by its own ImgTask, which
 * holds that row's ImageView and sets the bitmap when the download finishes. getView stores the
 * row's title and year views in fields, and setRatingColor colors whatever those fields hold. It
 * is therefore called inside getView, right after they are assigned.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MovieAdapter extends ArrayAdapter<Movie>{
    /**
     * These hold the views of the row most recently built by getView; setRatingColor writes to
     * them.
     */
    private TextView title;
    private TextView year;
    private ImageView imageIsWatched;
    /**
     * Nothing in this class assigns this field, so it stays null.
     */
    private Bitmap img;
    public MovieAdapter(Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every call inflates a new row, and convertView is not used. Each row therefore gets its
        // own views and its own download task.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.movie_style,parent,false);
        title=view.findViewById(R.id.textTitle);
        year=view.findViewById(R.id.textYear);
        imageIsWatched=view.findViewById(R.id.imageIsWached);
        ImageView movieImage=view.findViewById(R.id.movieImage);

        Movie movie=getItem(position);

        title.setText(movie.getTitle());
        year.setText(movie.getYear());
        if(movie.getIsWatched())
            imageIsWatched.setImageResource(R.drawable.open_eye);

        // Unrated movies (-1) keep the layout's default text color.
        if(movie.getRating()!=-1)
            setRatingColor(movie.getRating());


        // The task is bound to this row's ImageView, so its result lands in the right row.
        ImgTask task=new ImgTask(movieImage);
        task.execute(movie.getImageSource());
        // Tasks keep their image in a local, so img stays null and the row starts blank. This
        // row's own image arrives through onPostExecute.
        movieImage.setImageBitmap(img);
        return view;
    }

    public class ImgTask extends AsyncTask<String,Void,Bitmap> {
        private ImageView imageView;

        public ImgTask(ImageView movieImage) {
            imageView=movieImage;
        }

        @Override
        protected Bitmap doInBackground(String ... params)
        {
            // A local, so no other row reads this row's image.
            Bitmap img=null;
            try
            {
                URL u=new URL(params[0]);
                HttpsURLConnection connection=(HttpsURLConnection)u.openConnection();
                try
                {
                    if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
                        return null;
                    InputStream in=connection.getInputStream();
                    img=BitmapFactory.decodeStream(in);
                    in.close();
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
        protected void onPostExecute(Bitmap img)
        {
            imageView.setImageBitmap(img);
        }
    }

    /**
     * Maps the rating to a red-to-green color for both text views. For example, 0.5 gives
     * rgb(255,0,0), 2.5 gives rgb(85,0,0), 4.0 fails rating<4 and gives rgb(0,170,0), and 5 or
     * more gives rgb(0,255,0).
     */
    public void setRatingColor(double rating)
    {
        if(rating<1)
        {
            title.setTextColor(Color.rgb(255,0,0));
            year.setTextColor(Color.rgb(255,0,0));
        }
        else if(rating<2)
        {
            title.setTextColor(Color.rgb(170,0,0));
            year.setTextColor(Color.rgb(170,0,0));
        }
        else if(rating<3)
        {
            title.setTextColor(Color.rgb(85,0,0));
            year.setTextColor(Color.rgb(85,0,0));
        }
        else if(rating<4)
        {
            title.setTextColor(Color.rgb(0,85,0));
            year.setTextColor(Color.rgb(0,85,0));
        }
        else if(rating<5)
        {
            title.setTextColor(Color.rgb(0,170,0));
            year.setTextColor(Color.rgb(0,170,0));
        }
        else
        {
            title.setTextColor(Color.rgb(0,255,0));
            year.setTextColor(Color.rgb(0,255,0));
        }
    }
}
