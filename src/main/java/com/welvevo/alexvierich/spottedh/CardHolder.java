/*
 * Feeds a RecyclerView whose first position is always a school header and whose later positions
 * are post cards, with each row held as a String array. onCreateViewHolder inflates a layout for
 * the type that getItemViewType picks, and onBindViewHolder fills it in. Headers get a school name
 * and banner. Cards get a location, text, a Spot count, a relative post time and two buttons that
 * call spottedApi: the Spot button records a spot once and raises the shown count, and the report
 * button asks for confirmation before reporting. A static Context, set by the constructor, is
 * shared by every instance and used for fonts, strings and network calls.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CardHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Card rows hold location, text, spot count, post id, school name and a timestamp at indexes 0
     * to 5. The header row uses only index 0, which holds a school name or "My Posts".
     */
    private ArrayList<String[]> mDataset;
    /**
     * Static, so each newly built CardHolder replaces the context that every instance and its
     * click listeners use.
     */
    private static Context context;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView thingSpotted;
        public TextView spottedLocation;
        public Button istButton;
        public TextView istCounter;
        public TextView postTime;
        public Button reportButton;
        /**
         * Placeholder until onBindViewHolder copies index 3 of the row. The listeners read it at
         * click time, so they act on whichever post the holder last showed.
         */
        public String postId = "no id as of yet";

        public ViewHolderItem(View v) {
            super(v);
            thingSpotted = (TextView) v.findViewById(R.id.thing_spotted);
            spottedLocation = (TextView) v.findViewById(R.id.spotted_location);
            istButton = (Button) v.findViewById(R.id.ist_button);
            istCounter = (TextView) v.findViewById(R.id.ist_counter);
            postTime = (TextView) v.findViewById(R.id.post_date);
            reportButton = (Button) v.findViewById(R.id.report_button);

        }
    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public ImageView header_image;
        public TextView school;
        public String postId = "no id as of yet";

        public ViewHolderHeader(View v) {
            super(v);
            header_image = (ImageView) v.findViewById(R.id.school_header);
            school = (TextView) v.findViewById(R.id.school_text);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        RecyclerView.ViewHolder holder = null;

        // Any other view type leaves holder null; getItemViewType only ever returns these two
        // types.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spotted_layout, parent, false);
            holder = new ViewHolderItem(v);
        }else if(viewType == TYPE_HEADER){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.school_selector, parent, false);
            holder = new ViewHolderHeader(v);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(holder instanceof ViewHolderItem) {
            final ViewHolderItem itemHolder = (ViewHolderItem) holder;
            itemHolder.spottedLocation.setText("Spotted: " + mDataset.get(position)[0]);
            itemHolder.thingSpotted.setText(mDataset.get(position)[1]);

            // The font is loaded from assets on each card bind. The spans below apply it only to
            // the first character of the button text, and the rest keeps the button's own font.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            itemHolder.reportButton.setTypeface(font);

            SpannableStringBuilder span = new SpannableStringBuilder(context.getResources().getString(R.string.spot_button));
            span.setSpan(new CustomTypefaceSpan("", font), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            itemHolder.istButton.setText(span);

            itemHolder.istCounter.setText(mDataset.get(position)[2]);
            // Index 2 must be an integer string or parseInt throws. A value of 1 gives "1 Spot",
            // while 0 or 3 give "0 Spots" or "3 Spots".
            if (Integer.parseInt(mDataset.get(position)[2]) == 1) {
                itemHolder.istCounter.setText(mDataset.get(position)[2] + " Spot");
            } else {
                itemHolder.istCounter.setText(mDataset.get(position)[2] + " Spots");

            }
            itemHolder.postId = mDataset.get(position)[3];

            // Expects timestamps with milliseconds and a literal Z suffix, read in GMT.
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df1.setTimeZone(TimeZone.getTimeZone("gmt"));

            // If parsing fails this keeps the current time, so the card shows the post as made
            // just now instead of breaking the bind.
            Date resultDate = new Date();
            try {
                resultDate = df1.parse(mDataset.get(position)[5]);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.v("ERROR", "ERROR");
            }

            long now = System.currentTimeMillis();
            // The text is relative to now at minute resolution, such as a number of minutes or
            // hours ago.
            itemHolder.postTime.setText(DateUtils.getRelativeTimeSpanString(resultDate.getTime(), now, DateUtils.MINUTE_IN_MILLIS));

            // Only posts from the school that spottedApi currently holds can be spotted. Other
            // posts get a selected grey button, which the click listener below then ignores.
            if (mDataset.get(position)[4].compareTo(spottedApi.getSchool()) == 0) {
                // post belongs to the current school
                boolean isIsted = spottedApi.isIsted(Integer.parseInt(itemHolder.postId));

                // Set on every bind because holders are reused, so a recycled card does not keep
                // the previous post's selected state.
                itemHolder.istButton.setSelected(isIsted);
                if (isIsted) {
                    itemHolder.istButton.setSelected(true);
                    itemHolder.istButton.setTextColor(Color.parseColor("#95a5a6"));
                    itemHolder.reportButton.setTypeface(font);
                    SpannableStringBuilder span1 = new SpannableStringBuilder(context.getResources().getString(R.string.spotted_button));
                    span1.setSpan(new CustomTypefaceSpan("", font), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    itemHolder.istButton.setText(span1);

                } else {
                    itemHolder.istButton.setTextColor(Color.parseColor("#27ae60"));

                }
                itemHolder.istButton.refreshDrawableState();
            } else {
                itemHolder.istButton.setSelected(true);
                itemHolder.istButton.setTextColor(Color.parseColor("#95a5a6"));
            }

            // Reporting happens only after the user confirms, and the post id is read from the
            // holder at that moment.
            itemHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(LaunchPadActivity.LaunchPadContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Are you sure?")
                            .setContentText("Are you sure you want to report this post?")
                            .setConfirmText("Yes, report it!")
                            .setCancelText("Cancel")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    spottedApi.reportPost(context, itemHolder.postId);
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }
            });

            // Captured at bind time, so the count shown after a spot is this value plus one: 4
            // becomes "5 Spots" and 0 becomes "1 Spot".
            final int numIsts = Integer.parseInt(mDataset.get(position)[2]);

            itemHolder.istButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // The selected state is the guard against spotting twice. Once it is set,
                    // later clicks do nothing until a rebind resets it.
                    if (!button.isSelected()) {
                        button.setSelected(true);
                        if (button.isSelected()) {
                            itemHolder.istButton.setTextColor(Color.parseColor("#95a5a6"));
                            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
                            itemHolder.reportButton.setTypeface(font);
                            SpannableStringBuilder span = new SpannableStringBuilder(context.getResources().getString(R.string.spotted_button));
                            span.setSpan(new CustomTypefaceSpan("", font), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            itemHolder.istButton.setText(span);

                            // Sends the spot for the holder's current post id. The count is
                            // updated locally without waiting for a reply.
                            spottedApi.istPost(context, itemHolder.postId);

                            if (numIsts + 1 == 1) {
                                itemHolder.istCounter.setText(numIsts + 1 + " Spot");

                            } else {
                                itemHolder.istCounter.setText(numIsts + 1 + " Spots");
                            }
                        }
                    }
                }
            });
        }else if(holder instanceof  ViewHolderHeader){
            // A named school shows its pretty name from SchoolLibrary and its banner. "My Posts"
            // shows the label itself with the banner of the current school.
            ViewHolderHeader itemHolder = (ViewHolderHeader) holder;
            if(mDataset.get(position)[0].compareTo("My Posts")==0)
            {
                itemHolder.school.setText(mDataset.get(position)[0]);

                spottedApi.loadImage(context, itemHolder.header_image, "/home/" + spottedApi.getSchool()+"/banner.jpg");

            }else{
                itemHolder.school.setText (SchoolLibrary.getSchoolByName(mDataset.get(position)[0]).prettyName);
                spottedApi.loadImage(context, itemHolder.header_image, "/home/" + mDataset.get(position)[0] + "/banner.jpg");
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so the dataset's first row must be a header row and
        // card rows start at 1.
        if(isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position==0;
    }

    // Add a list of items
    public void addItems(ArrayList<String[]> newItems){
        // Rows are appended after the existing ones. Since mDataset is the list passed to the
        // constructor, the caller's list grows as well.
        mDataset.addAll(newItems);
    }

    /**
     * myDataset is kept by reference, not copied.
     */
    public CardHolder(Context context, ArrayList<String[]> myDataset) {
        this.context=context;
        mDataset=  myDataset;
    }
}
