/*
 * Shows the stored user's name and password and lets the user clear them. The delete button clears
 * the stored user and opens LoginActivity. The reset menu item asks for confirmation and, on yes,
 * clears the stored user and both fields while this screen stays open. A Register task posts the
 * user and password fields as one JSON parameter to a registration page and saves them into the
 * application when the server's result is 1; its errors are kept in the task and shown as a toast
 * when it ends.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.IUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class DetailUserActivity extends Activity {
	private static final String EMPTY_STRING = "";
	private EditText userField;
	private EditText passwordField;
	private String user;
	private String password;
	private BaseStreamingApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_user);
		app = (BaseStreamingApplication) getApplication();
		MenuHack.addLegacyOverflowButton(getWindow());
		// This local IUser shadows the user field; it is used only to fill the two text fields.
		IUser user = app.getStoredUser();
		userField = (EditText) findViewById(R.id.user);
		userField.setText(user.getName());
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.setText(user.getPassword());
		Button resetUserButton = (Button) findViewById(R.id.deleteUser);
		resetUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored user is cleared before LoginActivity starts; this activity is not
				// finished, so it stays on the back stack.
				app.cleanUser();
                //Cargamos del login
                startActivity(new Intent(DetailUserActivity.this, LoginActivity.class));
			}
		});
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

		if (id == R.id.m_reset) {

			// The dialog is not cancelable, so it closes only through yes or no. The menu call
			// returns the superclass result at once, before the user answers.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.reset_user));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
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
	 * Si todo va correctamente se guarda el usuario en app
	 */
	private void processSuccess() {
		// Saves the activity's user and password fields, the same values Register sent, so they
		// must hold the credentials to register before the task executes.
		app.setUser(user, password);
	}

	/**
	 * 
	 * Clase interna para el manejo del registro de usuario
	 * 
	 */

	class Register extends AsyncTask<Void, String, Void> {

		private static final String RESULT = "resultado";
		private static final String USER = "identificador";
		private static final String PASSWORD = "clave";
		private static final String CONTENT = "json";
		private static final String MESSAGE = "mensaje";
		private static final String JSON_PAGE = "nuevousuario.json";
		private BaseStreamingApplication app;
		
		private Exception error = null;

		public Register(Activity activity) {
			app = (BaseStreamingApplication)activity.getApplication();
		}
	

		@Override
		protected Void doInBackground(Void... p) {

			String url = app.getDefaultWsUrl()+JSON_PAGE;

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
					throw new Exception(getString(R.string.wrong_url) + " : " + url);
				String response = request.getResponse();
				processResponse(response);
			} catch (Exception e) {
				// Any failure, including unparsable JSON or a missing result key, is stored so
				// that onPostExecute can report it on the UI thread.
				error = e;
			}
			return null;
		}

		private void processResponse(String response) throws Exception {
			JSONObject jsonResponse = new JSONObject(response);
			int result = jsonResponse.getInt(RESULT);
			// Here result 0 is the failure case and raises IndentificationException with the
			// server's message, while 1 is success; LoginActivity's Login maps the two values the
			// other way round. Any other value leaves error null, so no toast appears.
			switch (result) {
			case 0:
				throw new IndentificationException(jsonResponse
						.getString(MESSAGE));
			case 1:
				processSuccess();
				break;
			}
		}

		protected void onPostExecute(Void p) {
			if (error != null) {

				if (error instanceof IndentificationException) {
					Toast.makeText(
							DetailUserActivity.this,
							getString(R.string.identification_error) + " : "
									+ error.getMessage(), Toast.LENGTH_SHORT)
							.show();
					
				}else{
					Toast.makeText(DetailUserActivity.this,
							getString(R.string.communication_error) + " : "+ error.getMessage(),
							Toast.LENGTH_SHORT).show();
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
