/*
 * Stand-in for the shrunk image loader com.b.a.ac (Picasso under its shrunk name): hands on to
 * com.squareup.picasso:picasso 2.5.2.
 */
package com.b.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Image loader: a(context) gives the loader, a(url) starts a request for one image.
 */
public class ac {

    private final Picasso picasso;

    private ac(Picasso picasso) {
        this.picasso = picasso;
    }

    /**
     * The loader over Picasso's shared instance.
     */
    public static ac a(Context context) {
        return new ac(Picasso.with(context));
    }

    /**
     * A request for the image at url.
     */
    public ao a(String url) {
        return new ao(picasso.load(url));
    }
}
