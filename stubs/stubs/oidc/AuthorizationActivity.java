/*
 * Stand-in for the identity provider's sign-in page (a browser page of an outside OpenID Connect
 * provider in the real service): an account and a password field and one button, posted to the
 * provider's authorize endpoint of the replacement server; its answer goes back to the app as
 * the redirect URI with a code or an error.
 */
package stubs.oidc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationActivity extends Activity {
    public EditText account;
    public EditText password;
    public Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(this);
        account.setHint("E-mail address");
        password = new EditText(this);
        password.setHint("Password");
        submit = new Button(this);
        submit.setText("sign_up".equals(request.getQueryParameter("action")) ? "Create account" : "Sign in");
        submit.setOnClickListener(v -> authorize(request, account.getText().toString(), password.getText().toString()));
        layout.addView(account);
        layout.addView(password);
        layout.addView(submit);
        setContentView(layout);
    }

    private void authorize(Uri request, String accountText, String passwordText) {
        new Thread(() -> {
            String answer;
            try (Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url(request.buildUpon().clearQuery().build().toString())
                    .post(new FormBody.Builder().add("account", accountText).add("password", passwordText)
                            .add("action", String.valueOf(request.getQueryParameter("action")))
                            .add("login_hint", String.valueOf(request.getQueryParameter("login_hint")))
                            .add("client_id", String.valueOf(request.getQueryParameter("client_id"))).build())
                    .build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                answer = json.has("code") ? "code=" + json.getString("code") : "error=" + json.optString("error");
            } catch (Exception e) {
                answer = "error=server_error";
            }
            Uri redirect = Uri.parse(request.getQueryParameter("redirect_uri") + "?" + answer);
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().setData(redirect));
                finish();
            });
        }).start();
    }
}
