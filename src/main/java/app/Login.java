/*
 * Drives sign-in and sign-up as a chain of pages, where each page is a fresh instance of this
 * activity chosen by the "PAGE" intent extra: 0 entry, 1 login, 2 register, 3 access-code input, 4
 * forgot password, 5 change password. Email steps post JSON to "profiles/..." endpoints through
 * RequestManager. They keep the last email, access-code guid and hashed password in Preferences,
 * and they keep Static.LoginPageReason in a static field so the next instance can read them.
 * Facebook, Google and email logins store the user and broadcast "LoginSuccess" through
 * PenguenSubscription. Every instance still registered for it then finishes. Email-check results
 * come back to update as broadcasts.
 */
package app;

import prinerel.sdk.base.PrineRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.data.RegisterProfile;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;
import app.org.AnalyticsHelper;
import app.org.BaseAppCompatActivity;
import app.org.Preferences;
import app.org.RequestListener;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorvanix.penguen.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements PenguenObserver so update receives the "LoginSuccess" and check-email broadcasts that
 * this class and its request callbacks publish.
 */
public class Login extends BaseAppCompatActivity implements PenguenObserver {

    LoginButton facebookLoginButton ;
    SignInButton googleSignInButton;
    private String gcmId;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends any other code to the
     * Facebook callback manager.
     */
    private final int RC_SIGN_IN = 9010;
    private GoogleApiClient mGoogleApiClient ;
    /**
     * Created only by preparePageForGoogleAndFacebookLogin, so it exists only on pages 1 and 2.
     */
    private CallbackManager callbackManager;
    EditText emailEdit, passwordEdit, passwordAgainEdit, nameEdit;
    /**
     * Page index taken from the "PAGE" extra in initialize. It decides which observers onStart
     * registers, how update reacts to check-email results, and whether requestSendAccessCode only
     * toasts or opens a new page.
     */
    private int currentPage;
    private final int PAGE_FIRST = 0;
    /**
     * Code and guid passed in from an emailed link; the code pre-fills the input on page 3 and the
     * guid is saved as the last used access code.
     */
    private String accessCodeFromMail,accessCodeGuidFromMail;
    /**
     * Set to "google" when the Google intent is launched and reset to "" when that sign-in fails.
     */
    private String waitingResponse = "";

    @Override
    public void onStart()
    {
        super.onStart();
        // Only the login and register pages have email fields that call requestCheckEmail.
        // Registering here and removing in onStop keeps the check-email broadcast to the visible
        // instance, not the older pages still in the back stack.
        if (currentPage == 2 || currentPage == 1) {
            PenguenSubscription.getInstance().addObserver("CheckEmailSuccessResponse", Login.this);
            PenguenSubscription.getInstance().addObserver("CheckEmailErrorResponse", Login.this);
        }
        // PrineRel lifecycle calls are forwarded only after its instance reports it is inited; the
        // same guard repeats in each lifecycle method below.
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onStart(Login.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onResume(Login.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onPause(Login.this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Removal is safe on pages that never registered these observers in onStart.
        PenguenSubscription.getInstance().removeObserver("CheckEmailSuccessResponse", Login.this);
        PenguenSubscription.getInstance().removeObserver("CheckEmailErrorResponse", Login.this);

        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onStop(Login.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // "LoginSuccess" is removed only here, not in onStop. Stopped pages lower in the stack
        // therefore still hear it, and they all finish together when any page completes a login.
        PenguenSubscription.getInstance().removeObserver("LoginSuccess", Login.this);
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onDestroy(Login.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Reached after googleSignInClicked; the result intent is parsed by the Google sign-in
            // API.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Signed in successfully, register the account with the server.
                GoogleSignInAccount acct = result.getSignInAccount();
                handleGoogleSignInResult(acct);
            } else {
                // Failure shows the raw result code and result text, then clears the
                // pending-provider marker.
                Toast.makeText(Login.this,"ResultCode : " + resultCode + " Result : " + result.toString(),Toast.LENGTH_SHORT).show();
                waitingResponse = "";
            }
        }else {
            // Facebook's LoginManager delivers its login result through the callback manager
            // registered in preparePageForGoogleAndFacebookLogin.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // Reads every intent extra and builds the page UI; the page index picks which listeners
        // are attached and which layout areas become visible.
        gcmId = getIntent().getStringExtra("GCM_ID");

        // A device id shorter than 10 characters, or a missing one, is replaced by the one Static
        // derives from the application context.
        if (gcmId == null || gcmId.length() < 10) {
            gcmId = Static.getDeviceIdForGCM(getApplicationContext());
        }
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        actionBar.setCustomView(R.layout.layout_actionbar);//add your custom view
        // The custom action bar view is set and then hidden at once, so login pages show no action
        // bar.
        actionBar.hide();

        setContentView(R.layout.layout_login);

        // Missing "PAGE" extra means page 0, the entry page with register and login choices.
        currentPage = getIntent().getIntExtra("PAGE",PAGE_FIRST);
        accessCodeFromMail = getIntent().getStringExtra("CODE");
        accessCodeGuidFromMail = getIntent().getStringExtra("GUID");

        // Static.LoginPageReason is overwritten only when a "REASON" extra is present. A page
        // opened by goToPage carries no such extra, so it keeps the reason the previous instance
        // set.
        if (getIntent().getIntExtra("REASON",-1) != -1) {
            Static.LoginPageReason = getIntent().getIntExtra("REASON",-1);
        }

        // Later calls to requestVerifyAccessCode and requestChangePassword read the guid back from
        // Preferences, so a non-empty guid from a link replaces any earlier one.
        if (accessCodeGuidFromMail != null && accessCodeGuidFromMail.length() > 0) {
            Preferences.getInstance(Login.this).set("KEY_LAST_USED_ACCESS_CODE",accessCodeGuidFromMail);
        }

        facebookLoginButton = (LoginButton) findViewById(R.id.login_with_facebook);
        googleSignInButton = (SignInButton) findViewById(R.id.login_with_google_button);
        // Must run after googleSignInButton is looked up, because it walks that button's children.
        alignGoogleButton();

        Button registerButton = (Button) findViewById(R.id.register_button);
        Button firstLoginButton = (Button) findViewById(R.id.first_login_button);

        TextView firstPageText = (TextView) findViewById(R.id.first_page_text);


        LinearLayout emailLoginArea = (LinearLayout) findViewById(R.id.email_login_area);
        LinearLayout buttonArea = (LinearLayout) findViewById(R.id.button_area);
        LinearLayout emailRegisterArea = (LinearLayout) findViewById(R.id.email_register_area);
        LinearLayout emailRegisterCodeInputArea = (LinearLayout) findViewById(R.id.email_register_code_input_area);
        LinearLayout emailRegisterChangePasswordArea = (LinearLayout) findViewById(R.id.email_register_change_password);
        LinearLayout emailRegisterForgotPasswordArea = (LinearLayout) findViewById(R.id.email_register_forgot_password);

        // Registered on every page, including pages 3 to 5, so any instance finishes when a login
        // anywhere succeeds.
        PenguenSubscription.getInstance().addObserver("LoginSuccess",this);

        // Each case attaches only the listeners its page needs and makes only that page's areas
        // visible. A value outside 0 to 5 leaves every area hidden.
        switch (currentPage)
        {
            case 0:
                // Page 0 does not sign in itself; both buttons open a new instance, 2 for register
                // and 1 for login, on top of this one.
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Login.this,Login.class);
                        intent.putExtra("PAGE",2);
                        startActivity(intent);
                    }
                });

                firstLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Login.this,Login.class);
                        intent.putExtra("PAGE",1);
                        startActivity(intent);
                    }
                });

                registerButton.setVisibility(View.VISIBLE);
                firstLoginButton.setVisibility(View.VISIBLE);

                firstPageText.setVisibility(View.VISIBLE);
                buttonArea.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The login page offers Facebook and Google plus email and password.
                preparePageForGoogleAndFacebookLogin();
                preparePageForEmailLogin();

                facebookLoginButton.setVisibility(View.VISIBLE);
                googleSignInButton.setVisibility(View.VISIBLE);
                emailLoginArea.setVisibility(View.VISIBLE);
                buttonArea.setVisibility(View.VISIBLE);

                break;
            case 2:
                // The register page offers the same social buttons plus the email sign-up form.
                preparePageForGoogleAndFacebookLogin();
                preparePageForEmailRegister();

                facebookLoginButton.setVisibility(View.VISIBLE);
                googleSignInButton.setVisibility(View.VISIBLE);

                buttonArea.setVisibility(View.VISIBLE);
                emailRegisterArea.setVisibility(View.VISIBLE);
                break;
            case 3:
                preparePageForEmailCodeInput();

                emailRegisterCodeInputArea.setVisibility(View.VISIBLE);
                break;
            case 4:
                preparePageForEmailForgotPassword();

                emailRegisterForgotPasswordArea.setVisibility(View.VISIBLE);
                break;
            case 5:
                preparePageForEmailPasswordChange();
                emailRegisterChangePasswordArea.setVisibility(View.VISIBLE);
                break;

        }
        // Analytics records every page under the same login screen name.
        AnalyticsHelper.getInstance(this).TrackScreen(R.string.ga_login);

        // Any non-null "SILENT_GOOGLE_LOGIN" extra launches Google sign-in at once. The client it
        // uses is built only on pages 1 and 2.
        if (getIntent().getStringExtra("SILENT_GOOGLE_LOGIN") != null) {
            googleSignInClicked();
        }

        // A tap on the background closes the soft keyboard.
        findViewById(R.id.backgroundView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
    }

    /**
     * Sets the wide size, then gives the first TextView child found a right padding of 8 dp in
     * pixels. For example, at SCREEN_DENSITY 2.0 that is 16 px. The loop stops after that first
     * TextView.
     */
    private void alignGoogleButton() {
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);

        for (int i = 0; i < googleSignInButton.getChildCount(); i++) {
            View v = googleSignInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setPadding(0, 0, (int) ( Static.SCREEN_DENSITY * 8), 0);
                break;
            }
        }
    }

    private void preparePageForEmailRegister() {
        // The fields are kept in class fields because requestPreProfile reads them later, after
        // the email check returns.
        emailEdit = (EditText) findViewById(R.id.register_email);
        passwordEdit = (EditText) findViewById(R.id.register_password);
        passwordAgainEdit = (EditText) findViewById(R.id.register_password_again);
        nameEdit = (EditText) findViewById(R.id.register_name);

        // Pre-fills with the email saved by the last check, code request or login, or "" if none
        // was saved.
        emailEdit.setText(Preferences.getInstance(getApplicationContext()).getString("KEY_LAST_USED_EMAIL",""));

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field with at least 3 characters checks the email with
                // registerClicked false. update may then redirect or show a message, but does not
                // create a profile.
                if (!hasFocus && emailEdit.getText().toString().length() >= 3) {
                    requestCheckEmail(emailEdit.getText().toString(), false);
                }
            }
        });

        findViewById(R.id.register_with_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields need at least 3 characters and the two passwords must match. The
                // pre-profile is then created only after the email check answers "newUser", in
                // update.
                if (emailEdit.getText().toString().length() >= 3 && passwordEdit.getText().toString().length() >= 3 && passwordAgainEdit.getText().toString().length() >= 3 && nameEdit.getText().toString().length() >= 3 && passwordEdit.getText().toString().equals(passwordAgainEdit.getText().toString())) {
                    requestCheckEmail(emailEdit.getText().toString(), true);
                }else {
                    Toast.makeText(Login.this,getString(R.string.fill_all_empty),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void preparePageForEmailCodeInput() {
        final EditText emailCode = (EditText) findViewById(R.id.email_code);

        // A code from the emailed link is filled in; otherwise the field starts empty.
        emailCode.setText(accessCodeFromMail != null ? accessCodeFromMail : "");

        findViewById(R.id.email_register_code_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than 3 characters is rejected locally with the same "fill all" toast the
                // other forms use.
                if (emailCode.getText().toString().length() < 3) {
                    Toast.makeText(Login.this,getString(R.string.fill_all_empty),Toast.LENGTH_SHORT).show();
                }else {
                    requestVerifyAccessCode(emailCode.getText().toString());
                }

            }
        });

        findViewById(R.id.email_register_code_send_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reason 2 marks the forgot-password flow, so a resend asks for a "profile" code.
                // Any other reason asks for a "pre_profile" code.
                String accessType = Static.LoginPageReason == 2 ? "profile" : "pre_profile";
                requestSendAccessCode(accessType, Preferences.getInstance(Login.this).getString("KEY_LAST_USED_EMAIL", ""));
            }
        });
    }

    private void preparePageForEmailLogin() {

        findViewById(R.id.txt_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the reason before page 4. Only a successful code request there sets it to
                // 2.
                Static.LoginPageReason = -1;
                goToPage(4);
            }
        });

        final EditText emailTxt = (EditText) findViewById(R.id.login_email);
        final EditText passTxt = (EditText) findViewById(R.id.login_password);

        emailTxt.setText(Preferences.getInstance(getApplicationContext()).getString("KEY_LAST_USED_EMAIL",""));

        emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same email check as the register page; on page 1, update ignores the
                // "alredyRegistered" state.
                if (!hasFocus && emailTxt.getText().toString().length() >= 3) {
                    requestCheckEmail(emailTxt.getText().toString(), false);
                }
            }
        });

        findViewById(R.id.login_with_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailTxt.getText().toString().length() >= 3 && passTxt.getText().toString().length() >= 3) {
                    // The password leaves the device only as its MD5 hex digest from md5.
                    requestLoginWithEmail(emailTxt.getText().toString(),md5(passTxt.getText().toString()));
                }else {
                    Toast.makeText(Login.this,getString(R.string.fill_all_empty),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void preparePageForEmailForgotPassword() {
        final EditText emailTxt = (EditText) findViewById(R.id.forgot_email);
        emailTxt.setText(Preferences.getInstance(getApplicationContext()).getString("KEY_LAST_USED_EMAIL", ""));

        findViewById(R.id.forgot_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A valid email goes out as a "profile" access-code request. On success
                // requestSendAccessCode sets the reason to 2 and opens page 3.
                if (emailTxt.getText().toString().length() < 3) {
                    Toast.makeText(Login.this,getString(R.string.fill_all_empty),Toast.LENGTH_SHORT).show();
                }else {
                    requestSendAccessCode("profile",emailTxt.getText().toString());
                }

            }
        });
    }

    private void preparePageForEmailPasswordChange() {
        findViewById(R.id.change_pass_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are looked up at click time, so nothing needs to be bound when the page
                // is prepared.
                EditText passwordText = (EditText) findViewById(R.id.change_password_pass);
                EditText passwordAgainText = (EditText) findViewById(R.id.change_password_pass_again);

                // Both entries need at least 3 characters and must match; any other input only
                // shows the toast.
                if (passwordText.getText().toString().length() < 3 || passwordAgainText.getText().toString().length() < 3 || !passwordText.getText().toString().equals(passwordAgainText.getText().toString())) {
                    Toast.makeText(Login.this,getString(R.string.fill_all_empty),Toast.LENGTH_SHORT).show();
                }else {
                    requestChangePassword(passwordText.getText().toString());
                }
            }
        });
    }

    private void preparePageForGoogleAndFacebookLogin() {
        // A new callback manager is created each time a page is prepared and registered with the
        // shared LoginManager. onActivityResult forwards Facebook results to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        final AccessToken token = loginResult.getAccessToken();

                        // An unusable token ends the flow silently, with no broadcast and no
                        // toast.
                        if (token == null || token.isExpired() || token.getToken().isEmpty()) {
                            return;
                        }

                        Profile.fetchProfileForCurrentAccessToken();

                        // Asks the Graph API for the user's own record, with the fields listed in
                        // the parameters set below. The register request is posted from inside its
                        // completion callback.
                        GraphRequest request = GraphRequest.newMeRequest(
                                token,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject me, GraphResponse response) {

                                        final JSONObject requestBody = new JSONObject();
                                        try {
                                            requestBody.put("loginType", "facebook");
                                            requestBody.put("credential1", me.get("id"));
                                            requestBody.put("credential2", token.getToken());
                                            // The device id is sent only when one is known; the
                                            // same check guards storing it after success.
                                            if (gcmId != null && !gcmId.equals("")) {
                                                requestBody.put("deviceId", gcmId);
                                            }
                                            requestBody.put("os", "android");
                                            requestBody.put("name",me.get("first_name"));
                                            requestBody.put("surname",me.get("last_name"));
                                            requestBody.put("email",me.get("email"));

                                            // The gender is kept only when it contains "male",
                                            // which both "male" and "female" do. Other or missing
                                            // values leave the key out.
                                            String gender = me.has("gender") ? (String) me.get("gender") : "";
                                            if (gender.contains("male")) {
                                                requestBody.put("gender",gender);
                                            }

                                        } catch (Exception ex) {
                                            // An exception stops filling at the failing field, but
                                            // the request below is still sent with what was put so
                                            // far.
                                            ex.printStackTrace();
                                        }

                                        RequestManager.getInstance(Login.this.getApplicationContext()).update(Request.Method.POST, "profiles/register", requestBody, new RequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.has("error")) {
                                                        Toast.makeText(Login.this,getText(R.string.login_error),Toast.LENGTH_SHORT).show();
                                                        Log.i("LOGIN", response.toString());
                                                    }else {
                                                        // The same body, now with the server's profileGuid,
                                                        // becomes the user record in Static and in
                                                        // Preferences.
                                                        requestBody.put("profileGuid", response.get("profileGuid"));
                                                        requestBody.put("loginType","facebook");

                                                        Static.CurrentUser = new RegisterProfile(requestBody);
                                                        Preferences.getInstance(Login.this.getApplicationContext()).StoreUserInfo(requestBody);
                                                        if (gcmId != null && !gcmId.equals("")) {
                                                            Static.StoreDeviceIdInPreferences(Login.this.getApplicationContext(), gcmId);
                                                        }

                                                        // update, in every registered instance, answers this
                                                        // broadcast with RESULT_OK and finish.
                                                        PenguenSubscription.getInstance().notifyObservers("LoginSuccess", "facebook");
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,first_name,last_name,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Broadcasts "LoginFailed"; update in this class acts only on
                        // "CheckEmailSuccessResponse" and "LoginSuccess".
                        PenguenSubscription.getInstance().notifyObservers("LoginFailed", "facebook");
                    }
                });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the "email" read permission is requested, and the graph request above asks
                // for the email field.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("email"));
            }
        });

        // Asks for the email and an ID token issued for the server client id; that token is sent
        // as credential2.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // the failure listener takes no action.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignInClicked();
            }
        });
    }

    /**
     * Launches the Google chooser; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void googleSignInClicked() {
        waitingResponse = "google";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleGoogleSignInResult(GoogleSignInAccount account) {
        try {
            Static.log("GOOGLE", account.toString());
            final String name = account.getDisplayName();
            // Without a non-empty display name nothing is sent and no loading indicator is shown.
            if (name != null && name.length() > 0) {
                final JSONObject requestBody = new JSONObject();

                try {
                    requestBody.put("loginType", "google");
                    requestBody.put("credential1", account.getId());
                    requestBody.put("credential2", account.getIdToken());
                    if (gcmId != null && !gcmId.equals("")) {
                        requestBody.put("deviceId", gcmId);
                    }
                    requestBody.put("os", "android");
                    // The display name is split on spaces: the first word becomes the name and the
                    // last word the surname.
                    requestBody.put("name", getNamePart(name,"name"));
                    requestBody.put("surname", getNamePart(name, "surname"));
                    requestBody.put("email", account.getEmail());

                    // An exception here or above skips the remaining fields, but the request is
                    // still sent.
                    requestBody.put("profilePictureUrl", account.getPhotoUrl().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Every request method pairs showLoading with hideLoading in both onResponse and
                // onError, so the indicator closes on either outcome.
                showLoading();

                RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/register", requestBody, new RequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideLoading();
                            Log.i("P_REQUEST", "Response : " + response.toString());
                            if (response.has("error")) {
                                Toast.makeText(Login.this,getText(R.string.login_error),Toast.LENGTH_SHORT).show();
                            }else {
                                requestBody.put("profileGuid", response.get("profileGuid"));
                                requestBody.put("loginType","google");

                                Static.CurrentUser = new RegisterProfile(requestBody);
                                Preferences.getInstance(Login.this.getApplicationContext()).StoreUserInfo(requestBody);
                                if (gcmId != null && !gcmId.equals("")) {
                                    Static.StoreDeviceIdInPreferences(Login.this.getApplicationContext(), gcmId);
                                }


                                PenguenSubscription.getInstance().notifyObservers("LoginSuccess", "google");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        hideLoading();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests an emailed access code; accessType is "profile" for a password reset or
     * "pre_profile" for a new sign-up.
     */
    private void requestSendAccessCode(final String accessType, final String email) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email",email);
            requestBody.put("accessType", accessType);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/send_access_code", requestBody, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();
                    Log.i("P_REQUEST", "Request : " + requestBody.toString());
                    Log.i("P_REQUEST", "Response : " + response.toString());
                    if (response.has("error")) {
                        // Code 403 shows the already-member toast. After 1000 ms this page
                        // finishes and the login page opens with the reason cleared.
                        if(response.getJSONObject("error").getInt("code") == 403){
                            Toast.makeText(Login.this,getString(R.string.already_have_account),Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    Static.LoginPageReason = -1;
                                    goToPage(1);
                                }
                            },1000);
                        }
                        else {
                            Toast.makeText(Login.this,response.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // The email is saved on any non-error reply, before the operation is
                        // checked.
                        Preferences.getInstance(Login.this.getApplicationContext()).set("KEY_LAST_USED_EMAIL", email);

                        // Only operation "sent" moves the flow. Its accessCodeGuid replaces the
                        // stored guid, so the verify step pairs the typed code with the newest
                        // request.
                        if (response.optString("operation","").equals("sent")) {
                            Preferences.getInstance(Login.this).set("KEY_LAST_USED_ACCESS_CODE",response.getString("accessCodeGuid"));
                            // On page 3 this was a resend, so a toast is enough. Elsewhere,
                            // "profile" sets reason 2 and "pre_profile" sets reason 1 before the
                            // code page opens.
                            if (currentPage == 3) {
                                Toast.makeText(Login.this,getString(R.string.access_code_sent),Toast.LENGTH_SHORT).show();
                            }else {
                                Static.LoginPageReason = accessType.equals("profile") ? 2 : 1;
                                goToPage(3);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }

    /**
     * Posts the email to "profiles/check_email" and passes the answer on through
     * PenguenSubscription, so update decides the next step.
     */
    private void requestCheckEmail(final String email, final boolean registerClicked) {
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email",email);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/check_email", requestBody, new RequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();
                    // The email is saved before the broadcast, so update can read it back when it
                    // resends a pre-profile code.
                    Preferences.getInstance(Login.this).set("KEY_LAST_USED_EMAIL",email);
                    Log.i("P_REQUEST", "Request : " + requestBody.toString());
                    Log.i("P_REQUEST", "Response : " + response.toString());
                    if (response.has("error")) {
                        PenguenSubscription.getInstance().notifyObservers("CheckEmailErrorResponse", registerClicked);

                    }else {
                        String state = response.optString("state", "");
                        String lastLoginType = response.optString("lastLoginType", "");
                        // Payload order is state, registerClicked, email, lastLoginType; update
                        // reads indexes 0, 1 and 3.
                        PenguenSubscription.getInstance().notifyObservers("CheckEmailSuccessResponse", state, registerClicked, email, lastLoginType);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }

    private void requestChangePassword(String passwordOpen) {
        // Hashed once and reused: sent with the change and then used for the automatic login after
        // "updated".
        final String passwordEncrypted = md5(passwordOpen);

        JSONObject requestBody = new JSONObject();
        try {
            // The guid comes from the latest code request or from the emailed link.
            requestBody.put("accessCodeGuid",Preferences.getInstance(Login.this).getString("KEY_LAST_USED_ACCESS_CODE"));
            requestBody.put("password", passwordEncrypted);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/change_password", requestBody, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();

                    Log.i("P_REQUEST", "Response : " + response.toString());
                    if (response.has("error")) {
                        Toast.makeText(Login.this,response.toString(),Toast.LENGTH_SHORT).show();
                    }else {
                        if (response.optString("operation","").equals("updated")) {
                            // A successful change logs in at once with the stored email and the
                            // new hash.
                            requestLoginWithEmail(Preferences.getInstance(Login.this.getApplicationContext()).getString("KEY_LAST_USED_EMAIL"),passwordEncrypted);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });

    }

    /**
     * Reads the register-page fields bound by preparePageForEmailRegister, so it can run only on
     * page 2.
     */
    private void requestPreProfile() {
        final String passwordEncrypted = md5(passwordEdit.getText().toString());

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email",emailEdit.getText().toString());
            requestBody.put("name",nameEdit.getText().toString());
            requestBody.put("password", passwordEncrypted);
            requestBody.put("os", "android");
            // The device id is taken fresh from Static here, not from gcmId.
            requestBody.put("deviceId", Static.getDeviceIdForGCM(Login.this));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/pre_profile", requestBody, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();
                    Log.i("P_REQUEST", "Response : " + response.toString());
                    if (response.has("error")) {
                        Toast.makeText(Login.this,getString(R.string.login_error),Toast.LENGTH_SHORT).show();
                    }else {
                        Preferences.getInstance(Login.this.getApplicationContext()).set("KEY_LAST_USED_EMAIL", emailEdit.getText().toString());

                        // Operation "inserted" stores the code guid and the hashed password. Once
                        // the code is approved, requestVerifyAccessCode can log in without asking
                        // for the password again. Reason 1 marks the sign-up flow.
                        if (response.optString("operation").equals("inserted")) {
                            Preferences.getInstance(Login.this).set("KEY_LAST_USED_ACCESS_CODE",response.getString("accessCodeGuid"));
                            Preferences.getInstance(Login.this).set("KEY_LAST_USED_ACCESS_CREDENTIAL2",passwordEncrypted);
                            Static.LoginPageReason = 1;
                            goToPage(3);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }

    /**
     * Sends the typed code with the stored guid. The step after approval depends on
     * Static.LoginPageReason.
     */
    private void requestVerifyAccessCode(String emailCode) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("accessCode",emailCode);
            requestBody.put("accessCodeGuid",Preferences.getInstance(Login.this).getString("KEY_LAST_USED_ACCESS_CODE"));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/verify_access_code", requestBody, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();
                    Log.i("P_REQUEST", "Response : " + response.toString());
                    if (response.has("error")) {
                        // Codes 404 and 406 both show the wrong-code toast; 403 repeats the
                        // already-member redirect used in requestSendAccessCode.
                        if (response.getJSONObject("error").getInt("code") == 404) {
                            Toast.makeText(Login.this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                        } else if (response.getJSONObject("error").getInt("code") == 406) {
                            Toast.makeText(Login.this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                        }else if(response.getJSONObject("error").getInt("code") == 403){
                            Toast.makeText(Login.this,getString(R.string.already_have_account),Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    Static.LoginPageReason = -1;
                                    goToPage(1);
                                }
                            },1000);
                        }else {
                            Toast.makeText(Login.this,getString(R.string.login_error),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if (response.optString("operation").equals("approved")) {
                            // Without a stored email there is nothing to log in with, so the login
                            // page opens instead.
                            if (Preferences.getInstance(Login.this).getString("KEY_LAST_USED_EMAIL","").equals("")) {
                                Static.LoginPageReason = -1;
                                goToPage(1);
                            }else {
                                // Reason 1 (sign-up) logs in with the stored email and the
                                // pre-profile password hash. Reason 2 (reset) opens the
                                // change-password page. Any other reason does nothing.
                                if (Static.LoginPageReason == 1) {
                                    requestLoginWithEmail(Preferences.getInstance(Login.this).getString("KEY_LAST_USED_EMAIL"),Preferences.getInstance(Login.this).getString("KEY_LAST_USED_ACCESS_CREDENTIAL2"));
                                } else if (Static.LoginPageReason == 2) {
                                    Static.LoginPageReason = -1;
                                    goToPage(5);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }

    /**
     * Posts email credentials to "profiles/login"; passwordEncrypted must already be the md5 hex
     * digest.
     */
    private void requestLoginWithEmail(final String email,final String passwordEncrypted) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("credential1", email);
            requestBody.put("credential2", passwordEncrypted);
            requestBody.put("os", "android");
            requestBody.put("loginType", "email");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        showLoading();

        RequestManager.getInstance(getApplicationContext()).update(Request.Method.POST, "profiles/login", requestBody, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoading();

                    Log.i("P_REQUEST", "Response : " + response.toString());

                    if (response.has("error")) {
                        // An error object with code 200 saves the email and opens the register
                        // page. Code 206 shows the password-error toast. Any other code, read as 0
                        // when absent, is ignored.
                        if (response.getJSONObject("error").optInt("code",0) == 200) {
                            Preferences.getInstance(Login.this).set("KEY_LAST_USED_EMAIL",email);
                            Static.LoginPageReason = -1;
                            goToPage(2);
                        } else if (response.getJSONObject("error").optInt("code", 0) == 206) {
                            Toast.makeText(getBaseContext(), getString(R.string.login_pass_error), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if (response.optString("operation").equals("loggedin")) {

                            // RestoreUserInfo runs first. The fields below are then set on
                            // Static.CurrentUser, and the whole object is stored back.
                            Preferences.getInstance(Login.this).RestoreUserInfo();
                            Static.CurrentUser.Registered = true;
                            Static.CurrentUser.LoginPlatformId = email;
                            Static.CurrentUser.LoginType = "email";
                            Static.CurrentUser.Guid = response.getString("profileGuid");
                            Static.CurrentUser.Credential2 = passwordEncrypted;

                            Preferences.getInstance(Login.this).StoreUserInfo(Static.CurrentUser.toJSONObject());
                            if (gcmId != null && !gcmId.equals("")) {
                                Static.StoreDeviceIdInPreferences(Login.this.getApplicationContext(), gcmId);
                            }

                            PenguenSubscription.getInstance().notifyObservers("LoginSuccess", "email");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }

    /**
     * Starts a new instance on top; the caller keeps running and stays in the back stack until it
     * finishes or a login succeeds.
     */
    private void goToPage(int page) {
        Intent intent = new Intent(Login.this,Login.class);
        intent.putExtra("PAGE",page);
        startActivity(intent);
    }

    /**
     * Splits on single spaces. For "Jane Q Doe" the name is "Jane" and the surname "Doe". For
     * "Jane" the name is "Jane" and the surname is "", because a surname needs a space. A null
     * full name gives "".
     */
    private String getNamePart(String fullName, String part) {
        String namePart = "";
        if (fullName == null) {
            namePart = "";
        }else {
            if (!part.equals("surname") || fullName.contains(" ")) {
                String[] nameParts = fullName.split("\\ ");

                if (part.equals("name")) {
                    namePart = nameParts[0];
                }else {
                    namePart = nameParts[nameParts.length - 1];
                }
            }
        }

        return namePart;
    }

    @Override
    public void update(String action, Object... data) {
        // Reacts to the check-email result from requestCheckEmail and to "LoginSuccess"; other
        // actions are ignored.
        if (action.equals("CheckEmailSuccessResponse")) {
            String state = (String) data[0];
            boolean registerClicked = (boolean) data[1];

            // A new user is sent to the register page (PAGE_FIRST + 2 = 2). On that page the
            // pre-profile is created only when the check came from the register button, not from a
            // focus change.
            if (state.equals("newUser")) {
                if (currentPage != PAGE_FIRST + 2) {
                    Static.LoginPageReason = -1;
                    goToPage(PAGE_FIRST + 2);
                }else {
                    if (registerClicked) {
                        requestPreProfile();
                    }
                }
            } else if (state.equals("alreadyPreProfiled")) {
                // A pending sign-up gets a fresh "pre_profile" code, sent to the email
                // requestCheckEmail just saved.
                requestSendAccessCode("pre_profile",Preferences.getInstance(Login.this).getString("KEY_LAST_USED_EMAIL"));
            } else if (state.equals("alredyRegistered")) {
                // On the login page no message is shown, since the user is already signing in.
                if (currentPage != 1) {

                    String lastLoginType;

                    if (data.length > 3) {
                        lastLoginType = (String) data[3];
                    } else {
                        lastLoginType = "";
                    }

                    // Capitalizes the provider for the message, for example "GOOGLE" becomes
                    // "Google". A one-character value is left as is.
                    if (lastLoginType.length() > 1) {
                        lastLoginType = lastLoginType.substring(0,1).toUpperCase() + lastLoginType.substring(1).toLowerCase();
                    }

                    // An "email" provider, compared ignoring case, picks the email-specific
                    // message; any other value is formatted into the general one.
                    Static.ShowMessage(Login.this,getString(lastLoginType.equalsIgnoreCase("email") ? R.string.login_already_member_email : R.string.login_already_member,lastLoginType));
                }
            }
        }else if (action.equals("LoginSuccess")) {
            // Reports RESULT_OK to whichever screen started this instance, then closes it.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void hideKeyboard() {
        // Only when a view has focus:
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the MD5 digest of the text's default-charset bytes as lower-case hex, always 32
     * characters. It returns "" if MD5 is unavailable.
     */
    public String md5(String text) {
        String hexString = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexBuilder = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff". The
                // loop pads short values, so 10 becomes "0a".
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexBuilder.append(hex);
            }
            hexString = hexBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexString;
    }
}
