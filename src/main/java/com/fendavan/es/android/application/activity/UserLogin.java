/*
 * Abstract login activity whose OK button runs accept. accept first asks the user updater about
 * the typed credentials and then, unless a new user was just downloaded, checks them against the
 * local user adapter. On success, the credentials are stored in the shared application and in the
 * adapter, and the subclass's success intent is started. A wrong password shows a retry dialog
 * until the application's attempt limit is passed. A new user download or a communication error
 * shows a dialog whose button closes the activity.
 */
package com.fendavan.es.android.application.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.application.process.UserUpdateRequestLocation;
import com.fendavan.es.android.application.process.UserUpdater;
import com.fendavan.es.android.communication.CommunicationProcessException;
import com.fendavan.es.android.db.IUserAdapter;

/**
 * Actividad para teclear usuario y clave para autenticar dentro de l aplicacion.
 * 
 */
public abstract class UserLogin extends FendavanActivity {

	private FendavanApplication app;
	protected static final int CANCEL = 0;
	protected static final int OK = 1;
	/**
	 * Counts failed attempts for the life of this activity instance; nothing resets it.
	 */
	private int numIntentos = 0;

	protected abstract TextView getVesionField();

	protected abstract EditText getUserField();

	protected abstract IUserAdapter getUserAdapter();

	protected abstract EditText getPasswordField();

	protected abstract Button getButtonOk();

	protected abstract Button getButtonExit();

	protected abstract Intent getIntentForSuccess();

	private static final String EMPTY_STRING = "";
	private static final String TEXT_ACCEPT = "Aceptar";
	private static final String TEXT_CANCEL = "Salir";
	private static final String TEXT_WRONG_NAME_PASSWORD = "Usuario o contraseña incorrecto.\n ¿Reintentar?";
	private static final String TEXT_EXIT_APP = "Salir de la applicación";
	private static final String TEXT_MAX_INTENT_REACHED = "Ha intentado autenticarse sin exito %s veces consecutivas.";
	private static final String TEXT_NEW_USER_DOWNLOADED = "¡Un nuevo usuario ha sido instalado!";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (FendavanApplication) this.getApplication();

		getButtonOk().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// accept catches its own check errors, so anything reaching this catch is only
				// printed and the screen stays as it is.
				try {
					accept();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		getButtonExit().setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View view) {
				UserLogin.this.setResult(RESULT_OK);
				finish();
			}
		});

		// The version text gets " (Dev)" appended when the packaging is not production.
		this.getVesionField().setText(app.getApplicationVersion() + (!app.isAProductionPackaging() ? " (Dev)" : ""));
	}

	/**
	 * Cuando se cancela se cierra la aplicacion.
	 * 
	 */
	protected void cancel() {
		// Both this method and the exit button finish the activity with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Utilerias para revisar la autenticacion.
	 * 
	 * @return
	 * @throws CommunicationProcessException
	 */
	public CheckUserResult checkUserPass(String username, String password) throws CommunicationProcessException {

		boolean isValidUser = false;
		// A NEW_USER_DOWNLOADED result is returned without a local check. Any other result, null
		// included, is replaced by the local check's verdict, so this method never returns null.
		CheckUserResult newUserInserted = checkUserUpdateOrInsert(username, password);

		if (newUserInserted != CheckUserResult.NEW_USER_DOWNLOADED) {
			isValidUser = getUserAdapter().isValidUser(username, EMPTY_STRING + password);

			if (isValidUser) {
				FendavanApplication app = (FendavanApplication) this.getApplication();
				app.setLoggedUserName(username);
				app.setLoggedUserPassword(password);

				getUserAdapter().updateLoggedUser(username, password);

			}
			if (isValidUser) {
				newUserInserted = CheckUserResult.USER_AUTHENTICATED;
			}else{
				newUserInserted = CheckUserResult.WRONG_USERNAME_PASSWORD;
			}
		}
		return newUserInserted;
	}

	/**
	 * Cuando se acepta se valida si existe el usuario y la clave, caso
	 * contrario devolver un mensaje de error.
	 * 
	 */
	public void accept() {

		final String user = getUserField().getText().toString();
		final String pass = getPasswordField().getText().toString();
		CheckUserResult autenticado = null;

		boolean deviceDeAlta = true;
		AlertDialog.Builder builder;

		try {
			autenticado = checkUserPass(user, pass);
			// onPostExecute runs after a successful check and after a wrong-password check, but
			// not after a new user download.
			if (autenticado != CheckUserResult.NEW_USER_DOWNLOADED) {
				onPostExecute();
			}

		}
		catch (CommunicationProcessException e) {

			// Clearing this flag keeps all three result branches below from running, so this
			// dialog is the only reaction.
			deviceDeAlta = false;
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(e.getMessage()).setCancelable(false).setIcon(0)
					.setNegativeButton(TEXT_CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UserLogin.this.finish();
						}
					});
			AlertDialog alert = builder1.create();
			alert.show();

		}
		catch (Exception e) {
			// If the check itself threw, autenticado stays null and no branch below runs. If
			// onPostExecute threw, the check's result is still acted on below, after this dialog
			// is shown.
			builder = new AlertDialog.Builder(this);
			builder.setMessage(e.getMessage()).setCancelable(false).setIcon(0)
					.setNegativeButton(TEXT_CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UserLogin.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		if (autenticado == CheckUserResult.WRONG_USERNAME_PASSWORD && deviceDeAlta) {
			builder = new AlertDialog.Builder(this);
			// The post-increment compares before counting. With a limit of 3, failures one to
			// three offer a retry, and the fourth and later failures show the limit message.
			if (this.numIntentos++ < this.app.getMaxNumberLoginIntent()) {
				builder.setMessage(TEXT_WRONG_NAME_PASSWORD).setCancelable(false).setIcon(0)
						.setPositiveButton(TEXT_ACCEPT, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling only closes the dialog, leaving the typed fields for
								// another try.
								dialog.cancel();
							}
						}).setNegativeButton(TEXT_CANCEL, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UserLogin.this.finish();
							}
						});
			}
			else {
				builder.setMessage(String.format(TEXT_MAX_INTENT_REACHED, "" + this.app.getMaxNumberLoginIntent()))
						.setCancelable(false).setIcon(1).setNegativeButton(TEXT_CANCEL, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UserLogin.this.finish();
							}
						});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (autenticado == CheckUserResult.NEW_USER_DOWNLOADED && deviceDeAlta) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(TEXT_NEW_USER_DOWNLOADED).setCancelable(false).setIcon(0)
					.setNegativeButton(TEXT_EXIT_APP, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UserLogin.this.finish();
						}
					});
			AlertDialog alert = builder1.create();
			alert.show();
		}
		else if (deviceDeAlta && autenticado == CheckUserResult.USER_AUTHENTICATED) {
			// Success opens the next activity and closes the login screen. A check that threw
			// leaves no result and opens nothing.
			final Intent myIntent = getIntentForSuccess();
			startActivity(myIntent);
			finish();
		}
	}

	protected CheckUserResult checkUserUpdateOrInsert(String username, String password)
			throws CommunicationProcessException {
		CheckUserResult newUserInserted = null;

		// SQL and communication errors pass on to the caller. Any other failure is shown as a
		// toast and printed, and null is returned, which checkUserPass treats like any
		// non-download result.
		try {

			newUserInserted = UserUpdater.process(UserUpdateRequestLocation.LOGIN, username, password, this,
					getUserAdapter());

		}
		catch (SQLException sqle) {
			throw sqle;
		}
		catch (CommunicationProcessException cpe) {
			throw cpe;
		}
		catch (Exception e) {
			Toast
					.makeText(this,
							"Error 3 : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		return newUserInserted;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Hook with an empty default, called from accept after a check that did not download a new
	 * user. An exception thrown here is caught and shown by accept.
	 */
	public void onPostExecute() throws Exception {
	}
}
