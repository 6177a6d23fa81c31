/*
 * Stand-in for the shrunk image request com.b.a.ao (Picasso's RequestCreator under its shrunk
 * name): hands on to com.squareup.picasso:picasso 2.5.2.
 */
package com.b.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * One image request, made by ac.a(String).
 */
public class ao {

    private final RequestCreator request;

    ao(RequestCreator request) {
        this.request = request;
    }

    /**
     * Resizes the image to w x h, cropping it to fill.
     */
    public ao a(int w, int h) {
        request.resize(w, h).centerCrop();
        return this;
    }

    /**
     * Loads the image into view.
     */
    public void a(ImageView view) {
        request.into(view);
    }
}
