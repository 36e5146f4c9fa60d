package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Drawer list whose entries are "Logout", "My Posts" or school names known to SchoolLibrary.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {


    private String[] mDataset;
    private static Context context;
    public interface OnItemClickListener {
        /**
         * Receives the tapped position together with that entry's string.
         */
        void onClick(View view, int position, String model);
    }
    private OnItemClickListener mListener;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextView;
        public final ImageView list_icon;
        public final ImageView list_background;
        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.action_drawer_text);
            list_icon = (ImageView) v.findViewById(R.id.drawer_item_icon);
            list_background = (ImageView) v.findViewById(R.id.drawer_background);

        }
    }

    public DrawerAdapter(Context mContext, String[] myDataset, OnItemClickListener listener) {
        context=mContext;
        mDataset = myDataset;
        mListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_list_item, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick(view, position, mDataset[position]);
            }
        });

        // A recycled school row must not keep its banner and white text.
        Picasso.with(context).cancelRequest(holder.list_background);
        holder.list_background.setImageDrawable(null);
        holder.mTextView.setTextColor(Color.parseColor("#212121"));

        // Exact, case-sensitive match. Any entry other than these two is treated as a school name.
        if (mDataset[position].compareTo("Logout") == 0) {
            holder.list_icon.setImageResource(R.drawable.ic_person_outline_black_24dp);

            holder.mTextView.setText(mDataset[position]);
        } else if (mDataset[position].compareTo("My Posts")==0) {
            holder.list_icon.setImageResource(R.drawable.ic_insert_emoticon_black_24dp);

            holder.mTextView.setText(mDataset[position]);
        }
        else{
            // Load the school pretty name and banner image.
            holder.mTextView.setText (SchoolLibrary.getSchoolByName(mDataset[position]).prettyName);
            spottedApi.loadImage(context, holder.list_background, "/home/" + mDataset[position] + "/banner.jpg");
            // Banner height follows the text size at four text lines, e.g. a 20 px line height
            // gives an 80 px banner.
            holder.list_background.getLayoutParams().height=holder.mTextView.getLineHeight()*4;
            holder.mTextView.setTextColor(Color.WHITE);
            holder.list_icon.setImageResource(R.drawable.ic_arrow_forward_white_24dp);

        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }
}
