/*
 * Routes the app at startup. onCreate prepares spottedApi and SessionStore, then SessionTask loads
 * the school list and reads the last stored session. With a stored session it asks spottedApi to
 * check it; with none it builds a "no_session" reply itself. interpretSession then acts on the
 * status: no network shows a toast and stays here, "no_session" or "400" opens LoginActivity, and
 * "200" records the school and opens LaunchPadActivity. Both navigation paths finish this
 * activity.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterActivity extends AppCompatActivity {

    public void interpretSession(JSONObject reply) {
        try {
            // A null reply from the check is treated the same as having no network.
            if (reply == null) reply = new JSONObject().put("status", "no_network");
            // Statuses are compared in text form, so a numeric 200 in the JSON matches "200". Any
            // status not listed leaves the activity as it is.
            if(reply.get("status").toString().compareTo("no_network")==0) {
                Context context = getApplicationContext();
                CharSequence text = "Cannot connect to network";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            else if(reply.get("status").toString().compareTo("no_session")==0){
                startLogin();
            }
            else if(reply.get("status").toString().compareTo("400")==0){
                startLogin();
            }
            else if(reply.get("status").toString().compareTo("200")==0){
                startSchool(reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startLogin(){
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    public void startSchool(JSONObject result){
        try {
            // If "school" is missing, the stack trace is printed and the extra carries whatever
            // school spottedApi already held.
            spottedApi.setSchool(result.get("school").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent LaunchPad = new Intent(this, LaunchPadActivity.class);
        LaunchPad.putExtra("school", spottedApi.getSchool());
        startActivity(LaunchPad);
        finish();
    }

    private class SessionTask extends AsyncTask<Void, Void, JSONObject> {
        private String username = null;
        private String sessionId = null;

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs on the worker thread before the stored session is read.
            spottedApi.setSchoolList(getApplicationContext());
            sessionId = SessionStore.getSessionId();
            username = SessionStore.getUsername();
            JSONObject reply = null;

            // "noSession" is the value SessionStore returns when no session row exists.
            if(sessionId.compareTo("noSession")!=0) {
                spottedApi.setSessionId(sessionId);
                spottedApi.setUsername(username);
                reply =  spottedApi.checkSession(getApplicationContext(), username, sessionId);
            }
            else {
                try {
                    reply = new JSONObject();
                    reply.put("status", "no_session");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return reply;
        }
        protected void onPostExecute(JSONObject reply) {
            interpretSession(reply);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        spottedApi.startApi();
        // Must run before SessionTask starts, because the task reads the session store.
        SessionStore.initSessionStore(this);
        new SessionTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_master, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
