/*
 * Forwards a click on any view to the held drawer row's text view, running whatever click listener
 * that text view has.
 */
package com.welvevo.alexvierich.spottedh;

import android.view.View;

class TextClickForwarder implements View.OnClickListener {


    final DrawerAdapter adapter;
    final DrawerAdapter.ViewHolder holder;

    TextClickForwarder(DrawerAdapter adapter, DrawerAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        holder.mTextView.callOnClick();

    }
}
