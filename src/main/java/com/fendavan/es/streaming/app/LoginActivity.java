/*
 * Collects a user name and password, checks them locally and sends them to a login web service,
 * storing them in the application when the server accepts them. onCreate marks the user-creation
 * step as passed and fills both fields from the stored user. It then shows a button to
 * DetailUserActivity when a user is stored, or one to NewUserActivity otherwise. Submit validates
 * the input and starts the Login task, which posts both values as JSON and, on success, saves the
 * user and closes the activity. Failures are reported as toasts after the task ends.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.IUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String EMPTY_STRING = "";
	private EditText userField;
	private EditText passwordField;
	private String user;
	private String password;
	private BaseStreamingApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MenuHack.addLegacyOverflowButton(getWindow());
		app = (BaseStreamingApplication) getApplication();
		// Pasamos el primero
		app.getVisualizationControler().setUserCreationPassed(true);
		IUser existingUser = app.getStoredUser();
		userField = (EditText) findViewById(R.id.user);
		userField.setText(existingUser.getName());
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.setText(existingUser.getPassword());
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login reads these fields on its background thread, so they are set before
				// execute.
				user = userField.getText().toString();
				password = passwordField.getText().toString();
				// Validation stops at the first failing rule: a name is required, then the trimmed
				// name must have at least four characters, then the same two rules apply to the
				// password. "ab" fails the size check, while " abcd " passes because trimming
				// leaves four characters.
				if (user == null || user.trim().length() == 0) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.user_required),
							Toast.LENGTH_LONG).show();
				} else if (user.trim().length() < 4) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.user_size), Toast.LENGTH_LONG)
							.show();
				} else if (password == null || password.trim().length() == 0) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.password_required),
							Toast.LENGTH_LONG).show();
				} else if (password.trim().length() < 4) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.password_size),
							Toast.LENGTH_LONG).show();
				} else {
					new Login(LoginActivity.this).execute();
				}
			}
		});
		Button newUserButton = (Button) findViewById(R.id.newUser);
		Button detailUserButton = (Button) findViewById(R.id.detailUser);
		// hasUser decides which of the two buttons is visible, and only the visible one gets a
		// click listener.
		if (app.hasUser()) {
			newUserButton.setVisibility(View.GONE);
			detailUserButton.setVisibility(View.VISIBLE);
			detailUserButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(LoginActivity.this,
							DetailUserActivity.class));
				}
			});
		} else {
			newUserButton.setVisibility(View.VISIBLE);
			detailUserButton.setVisibility(View.GONE);
			newUserButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This activity is finished before NewUserActivity starts, so it is not left
					// on the back stack to return to.
					finish();
					startActivity(new Intent(LoginActivity.this,
							NewUserActivity.class));
				}
			});
		}
	}
	
	private void addLegacyOverflowButton(Window window) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultState;
		int id = item.getItemId();

		// The dialog is not cancelable, so it closes only through yes or no. The method returns
		// the superclass result immediately, before the user answers.
		if (id == R.id.m_reset) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.reset_user));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Both fields are emptied along with the stored user, so the screen no
							// longer shows the removed credentials.
							app.cleanUser();
							userField.setText(EMPTY_STRING);
							passwordField.setText(EMPTY_STRING);
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			resultState = super.onOptionsItemSelected(item);
		} else {
			resultState = super.onOptionsItemSelected(item);
		}
		return resultState;
	}

	/**
	 * Si todo va correctamente se guarda el usuario en app y se cierra la
	 * activity
	 */
	private void processSuccess() {
		// Runs inside doInBackground through processResponse, so the user is saved and finish is
		// requested from the background thread.
		app.setUser(user, password);
		finish();
	}

	/**
	 * 
	 * Clase interna para el manejo del login de usuario
	 * 
	 */

	class Login extends AsyncTask<Void, String, Void> {

		private static final String RESULT = "resultado";
		private static final String USER = "identificador";
		private static final String PASSWORD = "clave";
		private static final String CONTENT = "json";
		private static final String MESSAGE = "mensaje";
		private static final String JSON_PAGE = "usuario/login.json";
		private BaseStreamingApplication app;

		private Exception error = null;

		public Login(Activity activity) {
			app = (BaseStreamingApplication) activity.getApplication();
		}

		@Override
		protected Void doInBackground(Void... p) {

			String url = app.getDefaultWsUrl() + JSON_PAGE;

			HttpRequest request = new HttpRequest(url);
			try {
				JSONObject json = new JSONObject();
				json.accumulate(USER, user);
				json.accumulate(PASSWORD, password);
				request.addParam(CONTENT, json.toString());
				request.execute(RequestMethod.POST);
				// A 404 becomes an exception naming the URL, which onPostExecute reports as a
				// communication error.
				if (request.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
					throw new Exception(getString(R.string.wrong_url) + " : "
							+ url);
				String response = request.getResponse();
				processResponse(response);
			} catch (Exception e) {
				// Any failure, such as a network error, unparsable JSON or a missing result key,
				// is kept here for onPostExecute on the UI thread.
				error = e;
			}
			return null;
		}

		private void processResponse(String response) throws Exception {
			JSONObject jsonResponse = new JSONObject(response);
			int result = jsonResponse.getInt(RESULT);
			// Result 0 is success, and 1 raises IndentificationException with the server's
			// message. Any other value leaves error null, so the task ends with no toast and the
			// activity stays open.
			switch (result) {
			case 0:
				processSuccess();
				break;
			case 1:
				throw new IndentificationException(
						jsonResponse.getString(MESSAGE));
			}
		}

		/**
		 * An IndentificationException shows identification_error, and anything else shows
		 * communication_error, each followed by the exception's message. Unlike CodeActivity, the
		 * fields keep their text after an error, so the user can correct and resubmit.
		 */
		protected void onPostExecute(Void p) {
			if (error != null) {

				if (error instanceof IndentificationException) {
					Toast.makeText(
							LoginActivity.this,
							getString(R.string.identification_error) + " : "
									+ error.getMessage(), Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(
							LoginActivity.this,
							getString(R.string.communication_error) + " : "
									+ error.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	class IndentificationException extends Exception {

		private static final long serialVersionUID = -7938039390124667138L;

		public IndentificationException(String message) {
			super(message);
		}

	}
}
