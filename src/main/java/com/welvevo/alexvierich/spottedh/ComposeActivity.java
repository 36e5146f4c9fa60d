/*
 * Lets the user write a post with a location and content and submit it for moderation. Tapping the
 * submit menu item checks that both fields are filled and that no send is in flight, swaps the
 * item for a spinner, and starts submitPostTask through onComposeSubmitButton. The task calls
 * spottedApi.submitPost off the main thread with the username, session id, location and content.
 * onPostExecute then restores the item and acts on the returned status: 200 shows a success dialog
 * that navigates up, while 400 and no_network show toasts. The sending flag and submitMenuItem are
 * shared between the menu handler and the task.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeActivity extends AppCompatActivity {
    /**
     * True from the moment a send starts until its reply is handled; onOptionsItemSelected refuses
     * new submits while it is set.
     */
    private boolean sending = false;
    private MenuItem submitMenuItem;

    /**
     * Reached only on status 200. By then onOptionsItemSelected has set submitMenuItem, so the
     * submit item can be hidden.
     */
    public void exitActivity() {
        submitMenuItem.setVisible(false);
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success!")
                .setContentText("Your post has been submitted to the mods for approval.")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Navigation happens only after the user confirms the dialog.
                        sDialog.dismissWithAnimation();
                        navigateAway();
                    }
                })
                .show();

    }

    public void navigateAway() {
        // Goes to the parent activity declared for this one and finishes this screen.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Reads the fields again at send time. The array order of username, session id, location and
     * content is the order that doInBackground passes to submitPost.
     */
    public void onComposeSubmitButton(View view) {
        sending = true;
        Log.v("press","submit button pressed");
        EditText myLocationField = (EditText) findViewById(R.id.compose_location);
        String location_text = myLocationField.getText().toString();

        EditText myContentField = (EditText) findViewById(R.id.compose_content);
        String content_text = myContentField.getText().toString();
        Log.v("content", "Location: "+location_text+" content: "+content_text);
        new submitPostTask().execute(new String[]{spottedApi.getUsername(), spottedApi.getSessionId(), location_text, content_text});
    }



    private class submitPostTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread, and whatever spottedApi returns, null included, goes on to
            // onPostExecute.
            return spottedApi.submitPost(getApplicationContext(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Cleared for every response, and the spinner gives way to the submit item again, so a
            // failed submission can be resent.
            sending = false;
            submitMenuItem.setActionView(null);
            Log.v("ComposeActivity", "Post submitted!");
            try {
                // A request that failed or got no JSON back is told like a missing network.
                if (result == null) result = new JSONObject().put("status", "no_network");
                // The status is compared as a string. Any status other than the three handled ones
                // leaves the screen as it is with no message, and a reply without a status key
                // throws a JSONException that is caught below.
                if (result.get("status").toString().compareTo("200") == 0) {
                    exitActivity();
                } else if (result.get("status").toString().compareTo("400") == 0) {
                    spottedApi.shortToast(getApplicationContext(), "Error submitting");
                } else if (result.get("status").toString().compareTo("no_network") == 0) {
                    spottedApi.shortToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_network_toast));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compse);
        ImageView header_image = (ImageView) findViewById(R.id.compose_header_image);
        // The header shows the banner of the school that spottedApi currently holds.
        spottedApi.loadImage(getApplicationContext(), header_image, "/home/" + spottedApi.getSchool() + "/banner.jpg");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_compose);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which falls through to super.onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_submit) {
            handled = true;

            // Get the text of both fields
            // If one of the fields is blank send a toast
            EditText myLocationField = (EditText) findViewById(R.id.compose_location);
            String location_text = myLocationField.getText().toString();

            EditText myContentField = (EditText) findViewById(R.id.compose_content);
            String content_text = myContentField.getText().toString();
            // A send already in flight also brings up this toast, so a second tap during a send
            // starts nothing.
            if (location_text.length() == 0 || content_text.length() == 0 || sending) {
                // Both fields must not be blank
                Context context = getApplicationContext();
                CharSequence text = "Please complete all fields";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            else {
                // Kept so that the reply can take the spinner away again.
                submitMenuItem =item;
                submitMenuItem.setActionView(R.layout.spinner);
                submitMenuItem.expandActionView();
                // Call the onComposeSubmitButton with the submit button action view
                onComposeSubmitButton(item.getActionView());
            }
        }else {
            // Other items, the up arrow included, are left to the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
