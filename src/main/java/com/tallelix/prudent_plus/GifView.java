package com.tallelix.prudent_plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
  
   private int gifResource = R.raw.prudentloder;
   // variable for storing our gif file
   public Movie movie;

   // start time of the animation
   public long moviestart;

   public GifView( Context context, AttributeSet attrs) {
       super(context, attrs);
       loadMovie();
   }

   private void loadMovie() {
       try (InputStream is = getContext().getResources().openRawResource(gifResource)) {
           movie = Movie.decodeStream(is);
       } catch (IOException e) {
           // closing the resource stream failed; the decoded movie is kept
       }
   }

   @Override
   protected void onDraw( Canvas canvas) {
       // making the GIF background colour transparent
       canvas.drawColor(Color.TRANSPARENT);
       super.onDraw(canvas);

       long now = SystemClock.uptimeMillis();

       // remember when the first frame was drawn
       if (moviestart == 0) {
           moviestart = now;
       }

       // checking whether movie variable is null or not
       if (movie != null) {

           // looping the gif over its duration
           int relTime = (int)((now - moviestart) % movie.duration());

           // select the current frame
           movie.setTime(relTime);

           // Draws the frame anchored to the bottom-right corner of the view.
           movie.draw(canvas, getWidth()-movie.width(), getHeight()-movie.height());
           // Schedules another draw straight away, so the animation keeps running.
           invalidate();
       }
   }

   public void setGIFResource(int resId) {
       this.gifResource = resId;
       loadMovie();
   }

   public int getGIFResource() {
       return this.gifResource;
   }
}
