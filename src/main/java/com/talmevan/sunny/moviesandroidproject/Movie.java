/*
 * Holds one movie's fields and carries them between activities as a Parcelable. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order. Its three
 * constructors are used for a web result (movieId, title, year, image), a database row (with id),
 * and a new unsaved entry (id left 0). A rating of -1 marks a movie with no rating.
 */
package com.talmevan.sunny.moviesandroidproject;

import android.os.Parcel;
import android.os.Parcelable;

public class Movie implements Parcelable {
    private long id;
    private String movieId;
    private String title;
    private String description;
    private String imageSource;
    private String year;
    /**
     * -1 means unrated; MovieAdapter skips rating colors for this value, and the web-result
     * constructor keeps it.
     */
    private double rating=-1;
    private boolean isWatched;

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };


    /**
     * Leaves id 0, description null, rating -1 and isWatched false.
     */
    public Movie(String movieId, String title, String year, String imageSource) {
        this.movieId = movieId;
        this.title = title;
        this.year = year;
        this.imageSource = imageSource;
    }

    /**
     * Used for rows that already carry a database id.
     */
    public Movie(String title, String description,String imageSource ,String year,double rating, long id,boolean isWatched) {
        this.id = id;
        this.description = description;
        this.imageSource = imageSource;
        this.title = title;
        this.year=year;
        this.rating=rating;
        this.isWatched=isWatched;
    }

    /**
     * Unsaved entry: id stays 0 and movieId null.
     */
    public  Movie(String title, String description,String imageSource ,String year,double rating,boolean isWatched)
    {
        this.description = description;
        this.imageSource = imageSource;
        this.title = title;
        this.year=year;
        this.rating=rating;
        this.isWatched=isWatched;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    protected Movie(Parcel in) {
        id = in.readLong();
        movieId = in.readString();
        title = in.readString();
        description = in.readString();
        imageSource = in.readString();
        year=in.readString();
        rating=in.readDouble();
        isWatched=in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(movieId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageSource);
        dest.writeString(year);
        dest.writeDouble(rating);
        // The boolean is written as 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isWatched?1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getIsWatched() {
        return isWatched;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    public String getMovieId() {
        return movieId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public long getId()
    {
        return id;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getTitle() {
        return title;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
