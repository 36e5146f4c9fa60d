/*
 * Creates an account in two steps inside one activity. The register layout collects email,
 * username, password and confirmation. After local checks, RegisterTask sends them to
 * spottedApi.accountRequest. On status 200 the activity swaps to the activate layout, wires up the
 * toolbar and the verify button again, and fills in the returned username. onVerifyButton then
 * sends the username and code through VerifyTask, and a 200 reply shows a toast and navigates up.
 * In both steps a 400 reply toasts the server's "reason", and a null reply is ignored.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.invalidateOptionsMenu();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Button registerAccount = (Button)findViewById(R.id.register_account_button);

        registerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterAccountButton(v);
            }
        });
    }

    public void onRegisterAccountButton(View v) {
        EditText email_view = (EditText)findViewById(R.id.school_email);
        String email = email_view.getText().toString();

        EditText username_view = (EditText)findViewById(R.id.userNameField);
        String username = username_view.getText().toString();

        EditText password_view = (EditText)findViewById(R.id.password_register);
        String password = password_view.getText().toString();

        EditText confirmPassword_view = (EditText)findViewById(R.id.confirmPasswordField);
        String confirmPassword = confirmPassword_view.getText().toString();

        // Empty fields are checked before the passwords are compared, so an empty confirmation
        // reports "Please complete all fields".
        if(email.length()==0 || username.length()==0 || password.length()==0 || confirmPassword.length()==0 ){
            Context context = getApplicationContext();
            CharSequence text = "Please complete all fields";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else if(password.compareTo(confirmPassword)!=0) {
            Context context = getApplicationContext();
            CharSequence text = "Passwords don't match";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else{
            // The order username, email, password matches strings[0..2] as passed to
            // accountRequest.
            new RegisterTask().execute(username, email, password);
        }
    }

    private class RegisterTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {

            return spottedApi.accountRequest(getApplicationContext(), strings[0], strings[1], strings[2]);
        }

        protected void onPostExecute(JSONObject result) {
            interpretAccountRequest(result);
        }
    }
    /**
     * Reads views that exist only in the activate layout, which interpretAccountRequest installs.
     * Only the code is checked for emptiness, since the username is prefilled.
     */
    public void onVerifyButton(View v) {
        EditText username_view = (EditText)findViewById(R.id.verifyUsername);
        String username = username_view.getText().toString();

        EditText verifyField_view = (EditText)findViewById(R.id.verifyField);
        String code = verifyField_view.getText().toString();

        if(code.length()==0){
            Context context = getApplicationContext();
            CharSequence text = "Please complete all fields";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        else{
            // Username and code map to strings[0] and strings[1] in VerifyTask.
            new VerifyTask().execute(username,code);
        }
    }
    private class VerifyTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {

            return spottedApi.accountVerification(getApplicationContext(), strings[0], strings[1]);
        }

        protected void onPostExecute(JSONObject result) {
            interpretVerifyRequest(result);
        }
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


    public void interpretAccountRequest(JSONObject result){
        if (result == null) return;
        Log.v("result", result.toString());

        try {
            // "status" is cast to Integer, so this handler expects a numeric status, not the text
            // form MasterActivity compares.
            if((Integer)result.get("status")==400){
                Context context = getApplicationContext();
                CharSequence text = result.get("reason").toString();
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            if((Integer)result.get("status")==200){
                // Replacing the content view drops the register form's views, so the toolbar and
                // the button listener must be set up again against the new layout.
                setContentView(R.layout.activate);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.invalidateOptionsMenu();
                actionBar.setDisplayHomeAsUpEnabled(true);
                Button verify = (Button)findViewById(R.id.verify_button);

                verify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVerifyButton(v);
                    }
                });

                EditText user = (EditText)findViewById(R.id.verifyUsername);
                // Prefills the username taken from the server's reply so the user only types the
                // code.
                user.setText(result.get("username").toString());

            }
        } catch (JSONException e) {
            Log.v("Error!!!!!", "in the interpet login method :(");
        }
    }
    public void interpretVerifyRequest(JSONObject result){
        if (result == null) return;
        Log.v("result", result.toString());

        try {
            if((Integer)result.get("status")==400){
                Context context = getApplicationContext();
                CharSequence text = result.get("reason").toString();
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }

            if((Integer)result.get("status")==200){
                Context context = getApplicationContext();
                CharSequence text = "Account Activated!";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // Opens the parent activity declared for this one and finishes this screen.
                NavUtils.navigateUpFromSameTask(this);


            }
        } catch (JSONException e) {
            Log.v("Error!!!!!", "in the interpet login method :(");
        }
    }
}
