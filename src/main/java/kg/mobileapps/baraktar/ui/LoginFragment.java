/*
 * A dialog that asks for an e-mail address, checks it locally and posts it to the login endpoint
 * on a background task. If the JSON answer has a non-empty token, the token is saved as the app id
 * and push registration starts. The dialog then closes and the listener hears of the success. Any
 * other outcome shows a message inside the dialog. Cancel stops a running task and reports the
 * cancellation.
 */
package kg.mobileapps.baraktar.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import kg.mobileapps.baraktar.GCMIntentService;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

/**
 * Asks for the user's e-mail address and gets the app id for it from the server. The listener is
 * the activity or fragment that opened the dialog, not necessarily the host activity.
 */
public class LoginFragment extends DialogFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private static final String LOGIN_URL = "http://api.example/login.json";

    private LoginFragmentListener listener;

    private EditText emailEditText;
    private TextView messageTextView;
    private LoginTask loginTask;

    public interface LoginFragmentListener {
        void onLoginCancelled();

        void onLoginSuccessfully();
    }

    /**
     * The listener is set straight on the instance; no arguments are stored.
     */
    public static LoginFragment newInstance(LoginFragmentListener listener) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.listener = listener;
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting the title on getDialog() means this fragment expects to be shown as a dialog,
        // not embedded in a layout.
        getDialog().setTitle(R.string.login_title);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailEditText = (EditText) view.findViewById(R.id.email);
        messageTextView = (TextView) view.findViewById(R.id.login_message);

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login still running is dropped, so its answer no longer reaches the listener.
                if (loginTask != null) {
                    loginTask.cancel(true);
                }
                dismiss();
                listener.onLoginCancelled();
            }
        });

        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes an all-whitespace entry count as empty, and surrounding
                // spaces don't fail the pattern check.
                String email = emailEditText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showMessage(R.string.login_email_empty);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showMessage(R.string.login_email_invalid);
                } else {
                    // Each press starts a new task. loginTask holds only the latest one, which is
                    // the task Cancel stops.
                    loginTask = new LoginTask(email);
                    loginTask.execute();
                }
            }
        });

        return view;
    }

    private void showMessage(int resId) {
        // The message view stays visible, and each new message replaces the previous text.
        messageTextView.setText(resId);
        messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Answers the app id for the address, or null if the server did not give one.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {
        private final String email;

        LoginTask(String email) {
            this.email = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Posts email as a form field, with a 5000 ms connection timeout.
                HttpRequest request = HttpRequest.post(LOGIN_URL).connectTimeout(5000).form("email", email);
                // Any status other than 200 falls through to null. A body without "token" gives an
                // empty string from optString.
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    return new JSONObject(request.body()).optString("token");
                }
            } catch (Exception e) {
                // Network and JSON errors are logged and end the same way as a rejected login.
                Ln.e(TAG, "Can't log in", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String token) {
            // An empty token would read as "not logged in", so it counts as a failure.
            if (TextUtils.isEmpty(token)) {
                showMessage(R.string.login_failed);
            } else {
                // The stored app id becomes part of later request cache keys, such as the
                // institution and tourism lists.
                PreferenceHelper.setAppId(token);
                GCMIntentService.registerForPushNotifications(getActivity());
                dismiss();
                listener.onLoginSuccessfully();
            }
        }
    }
}
