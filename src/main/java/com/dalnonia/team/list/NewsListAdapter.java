/*
 * Shows News objects as RecyclerView cards and narrows them by a search on the news name.
 * filterList is the single source for both onBindViewHolder and getItemCount. filter matches
 * against a snapshot of newsList on a worker thread, then replaces filterList on the UI thread and
 * redraws. Tapping a card's overflow icon pulses it and opens a popup menu tied to that row's id
 * and name.
 */
package com.dalnonia.team.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalnonia.team.R;
import com.dalnonia.team.activity.ListActivity;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.MyViewHolder> {
   /**
    * Used for toasts and popup menus, and cast to Activity in filter to post results back to the
    * UI thread.
    */
   private Context mContext;
    ArrayList<News> newsList, filterList;
    ListActivity listactivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name_of_news,assigned_by,cameraman,incident_time,finish_time;
        public ImageView overflow;

        public MyViewHolder(View view) {
            super(view);
            try{
                name_of_news = view.findViewById(R.id.nameofnews);
                assigned_by = view.findViewById(R.id.assignedby);
                cameraman = view.findViewById(R.id.cameraman);
                incident_time = view.findViewById(R.id.incidenttime);
                finish_time = view.findViewById(R.id.finishtime);

                overflow = view.findViewById(R.id.overflow);
            }catch (Exception e){
                e.printStackTrace();
                // Being an inner class, the holder shows this toast through the adapter's
                // mContext.
                Toast.makeText(mContext, "Error "+e.toString(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * newsList and filterList both start as the caller's list object itself, not a copy. The rows
     * shown are filterList; filter gives it a new list and leaves newsList whole.
     */
    public NewsListAdapter(Context mContext, ArrayList<News> newsList,ListActivity listactivity) {
        this.mContext = mContext;
        this.newsList = newsList;
        this.filterList=newsList;
        this.listactivity=listactivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView attaches the card itself, hence attachToRoot false; parent is still passed
        // so layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newslist_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try{
            // position indexes filterList, the same list getItemCount reports on.
            final News news = filterList.get(position);
            holder.name_of_news.setText(news.getnameofnews());
            holder.assigned_by.setText("Assigned By : "+news.getassignedby());
            holder.cameraman.setText("Cameraman : "+news.getcameraman());
            holder.incident_time.setText(news.getincidenttime());
            holder.finish_time.setText(news.getfinishtime());

            // Held in finals so the click listener captures this row's values; the next bind of a
            // recycled holder sets a new listener over this one.
            final String nid = news.getnid();
            final String nameof_news = news.getnameofnews();

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YoYo.with(Techniques.Pulse)
                            .duration(200)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .playOn(holder.overflow);
                    showPopupMenu(holder.overflow,nid,nameof_news);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(mContext, "Error "+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Anchors the popup to the overflow icon and binds a listener carrying the row's id and name.
     */
    private void showPopupMenu(View view, String nid, String nameof_news) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_news, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(nid,nameof_news));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Only the edit item counts as handled; nid and nameof_news belong to the row whose menu was
     * opened.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String nid = "";
        String nameof_news = "";

        public MyMenuItemClickListener(String nid, String nameof_news) {
            this.nid = nid;
            this.nameof_news=nameof_news;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.edit:

                    return true;
                default:
            }
            return false;
        }
    }

    public void filter(final String text) {
        try {
            // Snapshot made on the calling thread so the worker never walks newsList itself; the
            // News objects inside are shared, not copied.
            final ArrayList<News> all = new ArrayList<>(newsList);
            new Thread(new Runnable() {
                public void run() {
                    final ArrayList<News> found = new ArrayList<>();

                    // If there is no search value, then add all original list items to filter list
                    if (TextUtils.isEmpty(text)) {
                        // Null or zero-length text brings back every item of the snapshot.
                        found.addAll(all);
                    }else {
                        for (News news : all) {
                            // Case-insensitive substring test on the name field: text "fire" keeps
                            // "Warehouse fire". A null name throws on the worker thread, outside
                            // the try.
                            if (news.nameofnews.toLowerCase().contains(text.toLowerCase())) {
                                found.add(news);
                            }
                        }
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // In case of any UI change, should be updated from UI Thread
                            filterList = found;
                            // Redraws all rows from the new list; overlapping filter calls end
                            // with whichever worker posted last.
                            notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } catch(Exception e){
            e.printStackTrace();
            Toast.makeText(mContext, "Connection Error",Toast.LENGTH_LONG).show();
        }
    }
}
