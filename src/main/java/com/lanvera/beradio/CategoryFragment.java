package com.lanvera.beradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lanvera.api.RemoteApi;

import java.util.ArrayList;

/**
 * Categories page of the home screen. It is itself the Runnable for the thread that loads the
 * categories, which is started from onCreateView. A tap on a sub-category opens AlbumActivity
 * with that Category as the "category" extra.
 */
public class CategoryFragment extends Fragment implements Runnable {

    ExpandableListView listView;
    ArrayList categories;
    CategoryExpandableAdapter adapter;
    private Thread loaderThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_category, container, false);
            listView = (ExpandableListView) view.findViewById(R.id.list_category);
            adapter = new CategoryExpandableAdapter(getActivity());

            loaderThread = new Thread(this);
            loaderThread.start();

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Intent albumIntent = new Intent(getActivity(), AlbumActivity.class);
                    albumIntent.putExtra("category", adapter.getChildCategory(groupPosition, childPosition));
                    startActivity(albumIntent);
                    return true;
                }
            });
        } catch (Exception e) {
            Log.i(CategoryFragment.class.getName(), e.toString());
        }
        return view;
    }

    ////////////////////////////////////////////////////////////////////
    // This thread service for loader thread
    ////////////////////////////////////////////////////////////////////
    @Override
    public void run() {
        // Loader thread body. getCategories never returns null; the list is handed to the adapter
        // and bound on the UI thread. getActivity() is null once the fragment is detached, and the
        // result is then dropped.
        categories = RemoteApi.getCategories();
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setCategories(categories);
                    listView.setAdapter(adapter);
                }
            });
        }
    }
}
