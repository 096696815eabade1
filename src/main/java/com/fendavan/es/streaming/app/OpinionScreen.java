/*
 * Lets the user type an opinion, prefixes it with the nick of the application's working opinion,
 * and sends the result as an SMS to that opinion's phone number. onCreate works out how many
 * characters remain once the nick is placed, marks the application as editing, and registers this
 * screen as the opinion viewer. setUpView, run on focus changes, installs the length filter, the
 * remaining-characters counter and the send button. Sending registers two receivers for the sent
 * and delivered broadcasts, each of which shows a toast and unregisters itself. The application
 * can close the screen through onOpinionStop.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.IOpinionViewer;
import com.fendavan.es.streaming.model.Opinion;

public class OpinionScreen extends Activity implements IOpinionViewer{
	
	/**
	 * Total characters allowed for the nick, one space and the typed text together.
	 */
	private static final int OPINION_LIMIT = 160;
	private static final String EMPTY_STRING = "";
	
    private Opinion opinion;
	private String nick;
	private String text;
	
	private TextView textSize;
	/**
	 * The characters left for the typed text once the nick and its space fill the SMS.
	 */
	private int textLimit = OPINION_LIMIT;
	private BaseStreamingApplication app;

	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion);
        this.app = (BaseStreamingApplication) this.getApplication();
        
        // finish() does not end onCreate, so the rest still runs with a null opinion; the null
        // check below then leaves textLimit at 160.
        if(this.app.getWorkingOpinion() == null) {
        	this.finish();
        }
        
        this.opinion = this.app.getWorkingOpinion();      
        if (this.opinion != null) {
        	// For the nick "OPINA", "OPINA " is 6 characters, so textLimit is 154.
        	this.textLimit = OPINION_LIMIT - (this.opinion.getNick() + " ").length();
        }
        // Set here and cleared on send, on back press and on stop.
        this.app.setEditingOpinion(true);
        
        this.textSize = (TextView)this.findViewById(R.id.text_size);
        this.textSize.setText("" + textLimit);
        
        TextView textLegal = (TextView) this.findViewById(R.id.textLegal);
        textLegal.setText(app.getLegalText());
        
        // Registers this screen so that the application can call onOpinionStop on it.
        this.app.setViewerOpinion(OpinionScreen.this);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * Runs setUpView on every focus change, whether focus is gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean focus) {
		setUpView();
	}

	private void setUpView() {
		
		final EditText opinionText = (EditText) findViewById(R.id.opinion_text);
        InputFilter[] filterArray = new InputFilter[1];
        
        // Caps typed characters so that the nick, a space and the text fit in 160; the counter
        // shows what remains, so with the nick "OPINA" 10 typed shows 144.
        filterArray[0] = new InputFilter.LengthFilter(textLimit);
        opinionText.setFilters(filterArray);      
        opinionText.requestFocus();
        
        opinionText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) 
            {
            	// Remaining count is textLimit minus the typed length, for example 154 - 10 = 144;
            	// the length filter keeps it at zero or above.
            	textSize.setText(""+(textLimit-opinionText.getText().length()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) 
            { }
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) 
            { }
        });
        
		Button sendButton = (Button) findViewById(R.id.enviar);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				// The message is the nick, a space and the typed text exactly as entered. Only the
				// blank check trims, so input made only of spaces is rejected.
				nick = opinion.getNick();
				text = nick + " " + opinionText.getText().toString();
				
				if(opinionText.getText().toString().trim().length() == 0) 
				{
					Toast.makeText(OpinionScreen.this, getString(R.string.field_incorrect), Toast.LENGTH_LONG).show();
				} else {
				    
					// The editing flag is cleared and the screen closes even when sendSMS sends
					// nothing because the phone number is empty.
					sendSMS(opinion, text);
					app.setEditingOpinion(false);
				    OpinionScreen.this.finish();
				}
			}
		});
	}
	
	private void sendSMS(Opinion opinion, String text) {
        //---sends an SMS message to another device---
		String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        String smsNumber = opinion.getPhone();

        // With no phone number, no receivers are registered and no toast appears.
        if(smsNumber == null || smsNumber.trim().length() ==0)
        { }
        else
        {
        	// Both PendingIntents use request code 0 and flags 0; their different actions keep
        	// them separate.
        	PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                                                              new Intent(SENT), 0);

        	PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
        			                                               new Intent(DELIVERED), 0);
        	//---when the SMS has been sent---
        	registerReceiver(new BroadcastReceiver(){
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			// RESULT_OK shows the success text, and the four listed errors share one
        			// failure text. Any other code shows nothing, and the receiver unregisters
        			// after its first broadcast in every case.
        			switch (getResultCode())
        			{
	        			case Activity.RESULT_OK:
        				Toast.makeText(getBaseContext(), getString(R.string.opinion_sent_ok), 
        						Toast.LENGTH_LONG).show();
        				break;
        			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        				Toast.makeText(getBaseContext(), getString(R.string.opinion_sent_no_ok), 
        						Toast.LENGTH_LONG).show();
        				break;
        			case SmsManager.RESULT_ERROR_NO_SERVICE:
        				Toast.makeText(getBaseContext(), getString(R.string.opinion_sent_no_ok), 
        						Toast.LENGTH_LONG).show();
        				break;
        			case SmsManager.RESULT_ERROR_NULL_PDU:
        				Toast.makeText(getBaseContext(), getString(R.string.opinion_sent_no_ok), 
        						Toast.LENGTH_LONG).show();
        				break;
        			case SmsManager.RESULT_ERROR_RADIO_OFF:
        				Toast.makeText(getBaseContext(), getString(R.string.opinion_sent_no_ok), 
        						Toast.LENGTH_LONG).show();
        				break;
        			}
        			unregisterReceiver(this);
        		}
        	}, new IntentFilter(SENT));

        	//---when the SMS has been delivered---
        	registerReceiver(new BroadcastReceiver(){
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			// Only OK and cancelled produce a toast here; like the sent receiver, this one
        			// unregisters after its first broadcast.
        			switch (getResultCode())
        			{
        			case Activity.RESULT_OK:
        				Toast.makeText(getBaseContext(), "SMS delivered", 
        						Toast.LENGTH_LONG).show();
        				break;
        			case Activity.RESULT_CANCELED:
        				Toast.makeText(getBaseContext(), "SMS not delivered", 
        						Toast.LENGTH_LONG).show();
        				break;                        
        			}
        			unregisterReceiver(this);
        		}
        	}, new IntentFilter(DELIVERED));        

        	SmsManager sms = SmsManager.getDefault();
        	// A null service-centre address makes SmsManager use the default one.
        	sms.sendTextMessage(smsNumber, null, text, sentPI, deliveredPI);           
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.setEditingOpinion(false);
	}

	/**
	 * Detaches this screen from the application, clears the editing flag and closes the screen.
	 */
	@Override
	public void onOpinionStop() {
		this.app.setViewerOpinion(null);
		this.app.setEditingOpinion(false);
		this.finish();
	}	
}
