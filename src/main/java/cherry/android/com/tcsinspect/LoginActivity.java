package cherry.android.com.tcsinspect;

import Models.User;

import Networking.Networking;
import Networking.UserNetworking;

import Utils.Permissions;
import Utils.Utilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Login screen. The form is skipped when a logged-in user asked to be remembered; server replies
 * arrive in onNetworkFinish.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    EditText emailIdEditText, passwordEditText;
    ProgressDialog progressDialog;
    Button loginButton;
    UserNetworking userNet;
    CheckBox remember;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppController.functionReport();
        userNet = new UserNetworking(this);
        // Test mode switches away before any permission check.
        if(AppController.isTest)
            AppController.switchToTest(this);

        //if permissions has been granted already then skip request. then skip to display activity.
        if(Permissions.hasPermissions(this))
            displayActivity();
        else
            Permissions.askForPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        AppController.functionReport();
        switch (requestCode) {
            // Only PERMISSION_REQUEST is handled; results for other codes are ignored.
            case Permissions.PERMISSION_REQUEST: {
                // An empty result array means the request was interrupted, so it counts as denied;
                // only the first permission is checked.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permissions required for full functionality of app. ",Toast.LENGTH_LONG).show();
                    finish();
                } else
                    displayActivity();
                break;
            }
        }
    }

    private void displayActivity()
    {
        AppController.functionReport();
        // If user is logged in already then auto login and skip this activity.
        if(AppController.isUserLoggedIn(this) && AppController.rememberUser(this))
            autoLogin();
        else // display activity for login.
        {
            setContentView(R.layout.activity_login);
            initialiseUI();
        }
    }

    private void autoLogin()
    {
        // The token is null if none was stored and is passed on as is.
        String auth_token = PreferenceManager.getDefaultSharedPreferences(this).getString("auth_token", null);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting user info...");
        // Outside taps do not close the dialog; it stays up until onNetworkFinish dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        userNet.getCurrentUser(auth_token);
    }

    private void initialiseUI()
    {
        AppController.functionReport();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);

        emailIdEditText = (EditText)findViewById(R.id.login_emailIdEditText);
        passwordEditText = (EditText)findViewById(R.id.login_passwordEditText);
        remember  = (CheckBox)findViewById(R.id.remember);

        loginButton = (Button)findViewById(R.id.loginButton);
        if(loginButton != null)
            loginButton.setOnClickListener(this);

        if(AppController.debug)
        {
            emailIdEditText.setText("demo.user@mail.example");
            passwordEditText.setText("PASSWORD_PLACEHOLDER");

            emailIdEditText.setText("admin@mail.example");
            passwordEditText.setText("PASSWORD_PLACEHOLDER");
        }

    }
    @Override
    public void onClick(View v)
    {
        AppController.functionReport();
        switch(v.getId()) {
            case R.id.loginButton:
                // The dialog is shown before validation, and is dismissed when a field is empty or
                // there is no connection. The email is lowercased and trimmed, the password only
                // trimmed.
                progressDialog.show();
                // Login button clicked
                if (validInput() && Utilities.isConnected(this))
                    userNet.loginJSON(emailIdEditText.getText().toString().toLowerCase().trim(),passwordEditText.getText().toString().trim());
                else
                    progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onNetworkFinish(int RequestType, String response)
    {
        AppController.functionReport();
        // Dismissing here covers every request type, including LOGIN and GET_CURRENT_USER.
        progressDialog.dismiss();
        // FAILED_REQ means a server error and BAD_CREDENTIALS rejected credentials; LOGIN and
        // GET_CURRENT_USER are handled alike and both pass the response to loggedIn.
        switch (RequestType)
        {
            case Networking.FAILED_REQ:
                progressDialog.dismiss();
                Utilities.serverError(this);
                // A failed auto-login never showed the form, so it is shown now.
                if (loginButton == null) {
                    setContentView(R.layout.activity_login);
                    initialiseUI();
                }
                break;

            case UserNetworking.BAD_CREDENTIALS:
                progressDialog.dismiss();
                Toast.makeText(this, "Enter valid credentials", Toast.LENGTH_SHORT).show();
                break;

            case UserNetworking.LOGIN:
                loggedIn(response);
                break;

            case UserNetworking.GET_CURRENT_USER:
                loggedIn(response);
                break;
        }

    }

    private void loggedIn(String response)
    {
        // On the auto-login path initialiseUI never ran, so remember is null and the stored
        // remember setting is left as it was.
        if(remember != null)
            AppController.setRememberUser(this, remember.isChecked());

        User user = new User(response, this);

        AppController.setCurrentUser(user, this);
        // Clear all activities and go to DashboardActivity
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean validInput(){
        AppController.functionReport();
        // Both fields must be non-empty after trimming.
        boolean valid = false;
        if ((emailIdEditText.getText().toString().trim().length() > 0) && passwordEditText.getText().toString().trim().length() > 0)
            valid = true;
        else {
            // Please enter both Email and Password
            Toast.makeText(this, "Enter both Email and Password.", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
        return valid;
    }

}
