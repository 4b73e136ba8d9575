/*
 * Searches a web service for a typed title and lists the movies it returns, so that one can be
 * saved. The search button starts a SearchTask, which downloads and parses the JSON off the main
 * thread and hands the list to onPostExecute. onPostExecute replaces the contents of the shared
 * adapter. A tap on a row passes that row's Movie to EditMovie, so list positions always refer to
 * the last finished search.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Searches the movie web service (R.string.search_url) by title. Tapping a result opens EditMovie
 * prefilled in mode 3, which saves it as a new movie.
 */
public class MovieFromWeb extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private EditText editSearch;
    private MovieAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_from_web);
        editSearch=findViewById(R.id.editSearch);
        adapter=new MovieAdapter(this,R.layout.movie_style);
        ListView webList=findViewById(R.id.webList);
        webList.setAdapter(adapter);
        webList.setOnItemClickListener(this);
    }

    /**
     * Search button handler.
     */
    public void onClick(View view)
    {
        // Only an empty field is refused; a title made of spaces is still sent.
        if(editSearch.getText().toString().isEmpty())
            Toast.makeText(this,"Please enter a movie title",Toast.LENGTH_SHORT).show();
        else
        {
            SearchTask task=new SearchTask();
            // Each click starts a new task and none is cancelled, so the list shows whichever
            // search finishes last.
            task.execute(editSearch.getText().toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent=new Intent(this,EditMovie.class);
        // Mode 3: prefilled from the found movie, saved as a new row.
        intent.putExtra("witchIntent",3);
        intent.putExtra("movie",adapter.getItem(position));
        startActivity(intent);
    }

    /**
     * Asks the service for the typed title on a background thread and lists the found movies.
     */
    public class SearchTask extends AsyncTask<String,Void,ArrayList<Movie>>
    {
        @Override
        protected ArrayList<Movie> doInBackground(String ... params)
        {
            ArrayList<Movie> movies=new ArrayList<>();
            try
            {
                // The encoded title is appended straight to the resource string, so that string
                // must end where the title belongs; for example "star wars" is sent as
                // "star+wars".
                URL u=new URL(getString(R.string.search_url)+URLEncoder.encode(params[0],"UTF-8"));
                HttpURLConnection connection=(HttpURLConnection)u.openConnection();
                try
                {
                    // Any status other than 200 leaves the list empty and shows no message.
                    if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
                    {
                        // The \A delimiter makes the whole body one token; an empty body makes
                        // next() throw NoSuchElementException, which the RuntimeException handler
                        // catches.
                        JSONObject answer=new JSONObject(new Scanner(connection.getInputStream(),"UTF-8").useDelimiter("\\A").next());
                        // When nothing matches there is no "Search" list and the result stays empty.
                        JSONArray found=answer.optJSONArray("Search");
                        for(int i=0;found!=null&&i<found.length();i++)
                        {
                            JSONObject item=found.getJSONObject(i);
                            // A missing key throws JSONException and ends the loop; movies parsed
                            // before that item are still returned.
                            movies.add(new Movie(item.getString("imdbID"),item.getString("Title"),item.getString("Year"),item.getString("Poster")));
                        }
                    }
                }
                finally
                {
                    // Closes the response stream too, as in the picture downloads.
                    connection.disconnect();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }

            // Every failure also ends here, so onPostExecute always receives a list, which is
            // empty if nothing was read.
            return movies;
        }

        @Override
        protected void onPostExecute(ArrayList<Movie> movies)
        {
            // Clearing first makes each search replace the previous results instead of adding to
            // them.
            adapter.clear();
            adapter.addAll(movies);
        }
    }
}
