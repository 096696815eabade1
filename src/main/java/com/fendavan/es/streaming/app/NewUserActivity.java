/*
 * Collects a new user name and a password typed twice, checks them on the UI thread, and registers
 * the account with a web service from a background task. The submit handler tests the fields in a
 * fixed order and shows only the first failing message. Only when every check passes does it start
 * Register, which posts the name and password as one JSON parameter and reads back an integer
 * result. On result 0 the credentials are stored in the application object and MainActivity
 * replaces this screen. The outer fields user and password are shared: the click handler writes
 * them and Register reads them on its worker thread.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class NewUserActivity extends Activity {
	
	private BaseStreamingApplication app;
	private EditText userField;
	private EditText passwordField;
	private EditText passwordRepeatField;
	/**
	 * Last submitted values; they must be set before Register is executed, because doInBackground
	 * reads them.
	 */
	private String user;
	private String password;
	private String passwordRepeat;
	private static final String EMPTY_STRING = "";
	
	/**
	 * Called when the activity is first created.
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user);
		MenuHack.addLegacyOverflowButton(getWindow());
		this.app = (BaseStreamingApplication) this.getApplication();
		userField = (EditText) this.findViewById(R.id.user);
		
		passwordField = (EditText) this.findViewById(R.id.password);
		passwordRepeatField = (EditText) this.findViewById(R.id.passwordRepeat);		
		
		Log.d("Streaming", "NewUserActivity ");
	
		Button submitButton = (Button) this.findViewById(R.id.submit);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				user = userField.getText().toString();
				password = passwordField.getText().toString();
				passwordRepeat = passwordRepeatField.getText().toString();
				
				// Order of checks: empty name, name under 4, empty password, short password, empty
				// repeat, short repeat, mismatch. Lengths use trimmed text, but the values sent
				// keep their spaces, so " abc " (3 after trimming) is rejected while "ab cd" (5)
				// passes.
				if(user == null || user.trim().length() ==0) {
					Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.user_required), Toast.LENGTH_LONG).show();
				} else{
					if(user.trim().length() < 4) {
						Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.user_size), Toast.LENGTH_LONG).show();
					} else {
						if(password == null || password.trim().length() ==0) {
							Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.password_required), Toast.LENGTH_LONG).show();   						
						} else {
							if(password.trim().length() < 4) {
								Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.password_size), Toast.LENGTH_LONG).show(); 
							} else{
								if(passwordRepeat == null || passwordRepeat.trim().length() ==0) {
									Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.password_required), Toast.LENGTH_LONG).show();   						
								} else {
									if(passwordRepeat.trim().length() < 4) {
										Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.password_size), Toast.LENGTH_LONG).show(); 
									} else {
										 // The match keeps case, so "Secret" and "secret" differ.
										 // On a mismatch only the repeat field is cleared.
										 if(password.equals(passwordRepeat)) {
											 // A new task is created for each valid click, since
											 // an AsyncTask instance can be executed only once.
											 new Register(NewUserActivity.this).execute(new Void[] {});
										 } else {
											 Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.password_not_equals), Toast.LENGTH_LONG).show();
											 passwordRepeatField.setText(EMPTY_STRING);
										 }
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After a confirmation dialog, the reset item clears the stored user through app.cleanUser
		// and empties the name and password fields; the repeat field keeps its text. Both branches
		// return the superclass result.
		if (item.getItemId() == R.id.m_reset) {
	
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
	
				return super.onOptionsItemSelected(item);
		} else {
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reached from Register.processResponse when the service answers 0. It saves the submitted
	 * credentials, opens MainActivity and finishes this form so back does not return to it.
	 */
	private void processSuccess() {
		this.app.setUser(user, password);
		startActivity(new Intent(NewUserActivity.this, MainActivity.class));
		finish();
	}
	
	/**
	 * Carries the service's message for a non-zero result, so onPostExecute can tell a rejected
	 * registration from a communication failure.
	 */
	class IndentificationException extends Exception {

		private static final long serialVersionUID = -7938039390124667138L;

		public IndentificationException(String message) {
			super(message);
		}
	}
	
	class Register extends AsyncTask<Void, String, Void> {
		
		private static final String JSON_PAGE = "usuario/alta.json";
		private static final String CONTENT = "json";
		private static final String USER = "identificador";
		private static final String PASSWORD = "clave";
		private static final String RESULT = "resultado";
		private static final String MESSAGE = "mensaje";
		/**
		 * Set by doInBackground on any exception and read in onPostExecute; null means the request
		 * succeeded.
		 */
		private Exception error;
		private BaseStreamingApplication app = null;

		public Register(Activity activity) {
			this.error = null;
			this.app = (BaseStreamingApplication) activity.getApplication();
		}

		@Override
		protected Void doInBackground(Void... params) {
		
			// The page path is appended directly to the base URL as the application returns it.
			String url = app.getDefaultWsUrl() + JSON_PAGE;		
			HttpRequest request = new HttpRequest(url);
			
			try {
				
				// The whole JSON text, holding only the two keys, is sent as the value of the
				// single form parameter "json".
				JSONObject json = new JSONObject();
				json.accumulate(USER, user);
				json.accumulate(PASSWORD, password);
				
				request.addParam(CONTENT, json.toString());
				request.execute(RequestMethod.POST);
				
				// A 404 becomes an exception whose message ends with the URL, so it is reported as
				// a communication error. Any other status goes on to parsing.
				if(request.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception(NewUserActivity.this.getString(R.string.wrong_url) + " : " + url);
				}
	
				String response = request.getResponse();
				processResponse(response);
	
			} catch (Exception e) {
				this.error = e;
			}
	
			return null;
		}
	
		private void processResponse(String response) throws Exception {
				
			// Unparsable text or a missing result key throws a JSONException, which also ends up
			// as a communication error.
			JSONObject jO = new JSONObject(response);
			int result = jO.getInt(RESULT);
			
			// Result 1 and every other non-zero value both throw with the server's message; if the
			// message key is missing, a JSONException is thrown instead.
			switch(result) {
				case 0: {
					processSuccess();
				}break;
				
				case 1: {
					throw new IndentificationException(jO.getString(MESSAGE));
				}
				
				default: {
					throw new IndentificationException(jO.getString(MESSAGE));
				}
			}
		}
	
		@Override
		protected void onPostExecute(Void unused) {
	
			// Nothing is shown on success, because processSuccess has already moved on to
			// MainActivity.
			if (this.error != null) {
				if(error instanceof IndentificationException) {
					 Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.identification_error) + " : " + error.getMessage(),
							 Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(NewUserActivity.this, NewUserActivity.this.getString(R.string.communication_error) + " : " + error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}	
}
