package app.navigation.drawer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.navigation.drawer.model.NavDrawerItem;
import com.lanvera.beradio.R;

import java.util.ArrayList;

/**
 * Adapter of the navigation drawer list. Each row shows the item's icon and title, and its counter
 * when the item asks for one.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        NavDrawerItem item = (NavDrawerItem) navDrawerItems.get(position);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());

        // The counter is shown only for items built with a visible counter; a recycled row hides
        // it again for the others.
        if (item.isCounterVisible()) {
            txtCount.setText(item.getCount());
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }

        return convertView;
    }
}
