/*
 * Shows Enquiry objects as RecyclerView cards and narrows them by a title search. Rows always come
 * from filterList, which both onBindViewHolder and getItemCount read. filter builds the matches on
 * a worker thread from a snapshot of enquiryList, then swaps them into filterList on the UI thread
 * and redraws. Each card's overflow icon pulses and opens a popup menu whose listener carries that
 * row's id and title.
 */
package com.dalnonia.team.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

public class EnquiryListAdapter extends RecyclerView.Adapter<EnquiryListAdapter.MyViewHolder> {


    /**
     * Used for toasts and popup menus, and cast to Activity in filter to reach the UI thread, so
     * it must be an Activity whenever filter is called.
     */
    private Context mContext;
    ArrayList<Enquiry> enquiryList, filterList;
    ListActivity listactivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title,purpose,clientname,from,to;
        public ImageView overflow;

        public MyViewHolder(View view) {
            super(view);
            try{
                title = view.findViewById(R.id.titleenquiry);
                purpose = view.findViewById(R.id.enquirypurpose);
                clientname = view.findViewById(R.id.enquiryclientname);
                from = view.findViewById(R.id.enquiryfrom);
                to = view.findViewById(R.id.enquiryto);
                overflow = view.findViewById(R.id.overflow);
            }catch (Exception e){
                e.printStackTrace();
                // MyViewHolder is an inner class, so this toast uses the adapter's mContext.
                Toast.makeText(mContext, "Error "+e.toString(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * enquiryList and filterList both start as the caller's list object itself, not a copy. The rows
     * shown are filterList; filter gives it a new list and leaves enquiryList whole.
     */
    public EnquiryListAdapter(Context mContext, ArrayList<Enquiry> enquiryList,ListActivity listactivity) {
        this.mContext = mContext;
        this.enquiryList = enquiryList;
        this.filterList=enquiryList;
        this.listactivity=listactivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the card itself; passing parent still
        // lets the card's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquirylist_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try{
            // position indexes filterList, the same list getItemCount reports on.
            final Enquiry enquiry = filterList.get(position);
            holder.title.setText(enquiry.gettitle());
            holder.purpose.setText("Purpose : " +enquiry.getpurpose());
            holder.clientname.setText("Client Name : " +enquiry.getclientname());
            holder.from.setText(enquiry.getfrom());
            holder.to.setText(enquiry.getto());

            // Copied into finals so the click listener keeps this row's id and title; a recycled
            // holder gets a new listener on its next bind, which replaces this one.
            final String eid = enquiry.geteid();
            final String title = enquiry.gettitle();

            Log.d("EnquiryListAdapter","title: "+title+enquiry.getpurpose()+enquiry.getclientname()+enquiry.getfrom()+enquiry.getto());

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YoYo.with(Techniques.Pulse)
                            .duration(200)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .playOn(holder.overflow);
                    showPopupMenu(holder.overflow,eid,title);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(mContext, "Error "+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Anchors the menu to the tapped overflow icon and gives it a listener holding that row's id
     * and title.
     */
    private void showPopupMenu(View view, String eid,String title) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_news, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(eid,title));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Reports the edit item as handled and any other item as not handled; eid and title belong to
     * the row the menu was opened from.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String eid = "";
        String title = "";

        public MyMenuItemClickListener(String eid,String title) {
            this.eid = eid;
            this.title=title;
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
            // Taken on the calling thread, so the worker never iterates enquiryList itself; it is
            // a shallow copy sharing the same Enquiry objects.
            final ArrayList<Enquiry> all = new ArrayList<>(enquiryList);
            new Thread(new Runnable() {
                public void run() {
                    final ArrayList<Enquiry> found = new ArrayList<>();

                    // If there is no search value, then add all original list items to filter list
                    if (TextUtils.isEmpty(text)) {
                        // TextUtils.isEmpty is true for null or zero-length text, and either
                        // restores the full list.
                        found.addAll(all);
                    }else {
                        for (Enquiry enquiry : all) {
                            // Case-insensitive substring match on the title: text "meet" keeps a
                            // title "Team meeting". A null title throws here, on the worker
                            // thread, outside the surrounding try.
                            if (enquiry.gettitle().toLowerCase().contains(text.toLowerCase())) {
                                found.add(enquiry);
                            }
                        }
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // In case of any UI change, should be updated from UI Thread
                            filterList = found;
                            // Redraws every row from the new filterList; if two filter calls
                            // overlap, whichever worker posts last decides what is shown.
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
