/*
 * Lets the user enter a visualisation code and checks it against a web service before storing it
 * in the application. onCreate marks the code step as passed and wires the send button to start
 * the Code task only when the application already holds a visualisation code; otherwise the button
 * is hidden. Code posts the stored user's name and password with the entered code as one JSON
 * parameter. It reads the numeric result and, on success, stores the code and closes the activity;
 * failures are kept in the task and shown as a toast once it finishes.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CodeActivity extends Activity {

	private EditText codeField;
	/**
	 * Holds the last submitted text; the Code task reads it on its background thread, so onClick
	 * sets it before execute.
	 */
	private String code = "";
	private BaseStreamingApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		MenuHack.addLegacyOverflowButton(getWindow());
		app = (BaseStreamingApplication) getApplication();
		app.getVisualizationControler().setCodeRequestPassed(true);
		codeField = (EditText) findViewById(R.id.codeText);
		Button codeButton = (Button) findViewById(R.id.enviar);
		
		if(app.getVisualisationCode() != null){
			codeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					code = codeField.getText().toString();
					// Blank or whitespace-only input, such as "   ", only shows a toast and sends
					// no request.
					if (code == null || code.trim().length() == 0) {
						Toast.makeText(CodeActivity.this,
								getString(R.string.field_incorrect),
								Toast.LENGTH_LONG).show();
					} else {
						new Code(CodeActivity.this).execute();
					}
				}
			});
		}else{
			codeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from processResponse, which runs inside doInBackground, so the code is stored and
	 * finish is requested from the background thread.
	 */
	private void processSuccess() {
		app.setVisualisationCode(code);
		finish();
	}

	/**
	 * 
	 * Clase interna para la validacion del codigo de visualizacion
	 * 
	 */

	class Code extends AsyncTask<Void, String, Void> {

		private static final String RESULT = "resultado";
		private static final String USER = "identificador";
		private static final String PASSWORD = "clave";
		private static final String CODE = "codigo";
		private static final String CONTENT = "json";
		private static final String MESSAGE = "mensaje";
		private static final String JSON_PAGE = "validar/codigo.json";
		private BaseStreamingApplication app;

		private Exception error = null;

		public Code(Activity activity) {
			app = (BaseStreamingApplication) activity.getApplication();
		}

		@Override
		protected Void doInBackground(Void... p) {

			// Repeats the blank check: a task started with an empty code sends nothing and leaves
			// error null, so no toast appears.
			if (code != null && code.trim().length() != 0) {

				String url = app.getDefaultWsUrl() + JSON_PAGE;

				HttpRequest request = new HttpRequest(url);
				try {
					JSONObject json = new JSONObject();
					json.accumulate(USER, app.getStoredUser().getName());
					json.accumulate(PASSWORD, app.getStoredUser().getPassword());
					json.accumulate(CODE, code);
					request.addParam(CONTENT, json.toString());
					request.execute(RequestMethod.POST);
					// A 404 becomes an exception naming the URL, which onPostExecute reports as a
					// communication error.
					if (request.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
						throw new Exception(getString(R.string.wrong_url)
								+ " : " + url);
					String response = request.getResponse();
					processResponse(response);
				} catch (Exception e) {
					error = e;
					e.printStackTrace();
				}
			}
			return null;
		}

		private void processResponse(String response) throws Exception {
			JSONObject jsonResponse = new JSONObject(response);
			int result = jsonResponse.getInt(RESULT);
			// Result 0 stores the code and closes the activity, and 5 raises
			// IndentificationException with the server's message. Any other value is ignored,
			// leaving error null so nothing is shown.
			switch (result) {
			case 0:
				processSuccess();
				break;
			case 5:
				throw new IndentificationException(
						jsonResponse.getString(MESSAGE));
			}
		}

		protected void onPostExecute(Void p) {
			if (error != null) {

				if (error instanceof IndentificationException) {
					Toast.makeText(
							CodeActivity.this,
							getString(R.string.validation_error) + " : "
									+ error.getMessage(), Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(CodeActivity.this,
							getString(R.string.communication_error) + " : "
									+ error.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				// The field is cleared after any error, so the user must type the code again.
				codeField.setText("");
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
