/*
 * Holds one video URL, read from JSON under the key video_url, that is passed between Android
 * components as a Parcelable and turned into Google Cast media info. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must write and read fields in the same order, which here
 * is only the URL.
 */
package com.callerix.now.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.annotations.SerializedName;

public class Video implements Parcelable {

  @SerializedName("video_url")
  protected String mVideoUrl;

  public Video() {

    // Starts as an empty string rather than null, so getVideoUrl returns non-null unless
    // setVideoUrl or JSON later stores null.
    mVideoUrl = "";
  }

  public String getVideoUrl() {

    return mVideoUrl;
  }

  public void setVideoUrl(String videoUrl) {

    mVideoUrl = videoUrl;
  }

  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {

    dest.writeString(this.mVideoUrl);
  }

  public String getVideoIdentifier(){
    return null;
  }

  @NonNull
  public MediaInfo getCastMediaInfo(@Nullable final String channelName){

    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    movieMetadata.putString(MediaMetadata.KEY_TITLE, "Provided By Our Sponsors");
    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Provided By Our Sponsors");
    movieMetadata.putString(MediaMetadata.KEY_STUDIO, "Advertisement");

    movieMetadata.addImage(new WebImage(Uri.parse("")));

    // The stored URL becomes the Cast content id and is typed as an HLS (application/x-mpegURL)
    // buffered stream.
    return new MediaInfo.Builder(mVideoUrl)
        .setContentType("application/x-mpegURL")
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(movieMetadata)
        .build();
  }

  public Long getRunTime(){
    return 0L;
  }

  protected Video(Parcel in) {

    // Reads back the single string that writeToParcel wrote.
    this.mVideoUrl = in.readString();
  }

  public static final Creator<Video> CREATOR = new Creator<Video>() {
    @Override
    public Video createFromParcel(Parcel source) {
      return new Video(source);
    }

    @Override
    public Video[] newArray(int size) {
      return new Video[size];
    }
  };
}
