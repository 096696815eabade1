/*
 * Activity that shows up to eight SMS vote buttons from the application's working button group and
 * sends the chosen button's text by SMS. It registers itself as the application's viewer and
 * rebuilds its layout in setUpView on every window-focus change. The application's showButtons
 * flag switches between the button grid and a single icon; tapping the icon returns to the grid.
 * Each confirmed send counts a vote and switches back to the icon, and reaching the maximum number
 * of votes closes the screen. A ScreenKiller thread closes the screen once the group's remaining
 * time has passed, and onButtonGroupStop closes it when called.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.IButtonGroupViewer;
import com.fendavan.es.streaming.model.VideoButton;
import com.fendavan.es.streaming.model.VideoButtonGroup;

public class ButtonScreen extends Activity implements IButtonGroupViewer {

	private static final String STROKE_COLOR = "#848484";
	/**
	 * Eight corner radii in pixels, an x and y pair for each of the four corners, all 8.
	 */
	private static float[] CORNERS = {8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f};
	
	private BaseStreamingApplication app;
	private ImageButton img;
	private TextView legalText;
	private LinearLayout layoutTop;
	private LinearLayout layoutBase;
	private double width;
	private double height;
	private VideoButtonGroup buttonGroup;
	/**
	 * Stays 0 when there is no working group; the margin formula divides by visibleLines + 1, so
	 * this never divides by zero.
	 */
	private int visibleLines;
	/**
	 * -1 means not measured yet; the first visible button's height is cached and used for the
	 * margins of every button.
	 */
	private int buttonHeight = -1;
	/**
	 * Guards setUpView so only one timer thread is started, however often the layout is rebuilt.
	 */
	private ScreenKiller killer = null;
	/**
	 * Counts SMS confirmed as sent by this activity instance and is compared with the
	 * application's maximum number of votes.
	 */
	private int numVotos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_button);
		
		app = (BaseStreamingApplication) getApplication();
		app.setViewer(this);
		
		legalText = (TextView) findViewById(R.id.textLegal);
		legalText.setText(app.getLegalText());
		// measure(0, 0) measures with UNSPECIFIED specs so getMeasuredHeight has a value in
		// setUpView.
		legalText.measure(0, 0);
		
		buttonGroup = app.getWorkingButtonGroup();
		
		if(buttonGroup != null){
			visibleLines = buttonGroup.getVisibleLines();
		}
		
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop); 
		layoutBase = (LinearLayout) findViewById(R.id.layoutBase); 
		img= (ImageButton) findViewById(R.id.btnSend); 
		img.setVisibility(View.GONE);
		// Tapping the icon sets the shared flag back to grid mode and rebuilds the layout.
		img.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
						app.setShowButtons(true);
				 		setUpView();
			 		}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	  public void onWindowFocusChanged(boolean hasFocus) {
		// hasFocus is ignored, so the layout is rebuilt on both gaining and losing focus.
		setUpView();
	  }
	
	private void setUpView(){
		
		if(app.isShowButtons()) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();

			img = (ImageButton) findViewById(R.id.btnSend); 
			img.setVisibility(View.GONE);
			legalText.setVisibility(View.VISIBLE);
			layoutTop.setVisibility(View.VISIBLE);
			layoutBase.setVisibility(View.VISIBLE);

			TextView t = (TextView)findViewById(R.id.textLegal);
			// The grid gets the display height minus the legal text's measured height; for
			// example, an 800 px display with 60 px of text leaves 740.
			height = height - t.getMeasuredHeight();
			LinearLayout layoutTop = (LinearLayout)findViewById(R.id.layoutTop);

			ViewGroup.LayoutParams params = layoutTop.getLayoutParams();
			params.height = (int)height;
			params.width = (int)width;

			// Left and Right scaling
			LinearLayout layoutLeft = (LinearLayout)findViewById(R.id.layoutLeft);

			params = layoutLeft.getLayoutParams();
			params.height = (int)height;
			// Each column takes half of the display width.
			params.width = (int)width / 2;

			LinearLayout layoutRight = (LinearLayout)findViewById(R.id.layoutRight);

			params = layoutRight.getLayoutParams();
			params.height = (int)height;
			params.width = (int)width / 2;


			// Button scaling 
			Button btn1 = (Button)findViewById(R.id.btn1);
			if(btn1 != null){
				// Replacing the resource id with 1 to 8 lets adjustView's switch pick each
				// button's container. On later passes findViewById(R.id.btn1) returns null, so
				// these checks skip buttons already adjusted. Button N uses group index N-1.
				btn1.setId(1);
				adjustView(btn1,buttonGroup.getButton(0));
			}

			Button btn2 = (Button)findViewById(R.id.btn2);
			if(btn2 != null){
				btn2.setId(2);
				adjustView(btn2,buttonGroup.getButton(1));
			}

			Button btn3 = (Button)findViewById(R.id.btn3);
			if(btn3 != null){
				btn3.setId(3);
				adjustView(btn3,buttonGroup.getButton(2));
			}

			Button btn4 = (Button)findViewById(R.id.btn4);
			if(btn4 != null){
				btn4.setId(4);
				adjustView(btn4,buttonGroup.getButton(3));
			}

			Button btn5 = (Button)findViewById(R.id.btn5);
			if(btn5 != null){
				btn5.setId(5);
				adjustView(btn5,buttonGroup.getButton(4));
			}

			Button btn6 = (Button)findViewById(R.id.btn6);
			if(btn6 != null){
				btn6.setId(6);
				adjustView(btn6,buttonGroup.getButton(5));
			}
			Button btn7 = (Button)findViewById(R.id.btn7);
			if(btn7 != null){
				btn7.setId(7);
				adjustView(btn7,buttonGroup.getButton(6));
			}
			Button btn8 = (Button)findViewById(R.id.btn8);
			if(btn8 != null){
				btn8.setId(8);
				adjustView(btn8,buttonGroup.getButton(7));
			}
	
			if(!app.isShowButtons()) {
				TextView text = (TextView)findViewById(R.id.textLegal);
				LinearLayout ll = (LinearLayout)findViewById(R.id.layoutTop);
				
				img.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
		} else {
			// Icon mode: hides the grid and legal text and positions only the send icon.
			Display displayP = getWindowManager().getDefaultDisplay();
			width = displayP.getWidth();
			height = displayP.getHeight();
			img = (ImageButton) findViewById(R.id.btnSend); 
			TextView text = (TextView)findViewById(R.id.textLegal);
			layoutTop = (LinearLayout) findViewById(R.id.layoutTop); 
			layoutBase = (LinearLayout) findViewById(R.id.layoutBase); 
			LinearLayout.LayoutParams paramsI = (LinearLayout.LayoutParams) img.getLayoutParams();
			// On a 480x800 display this sets a left margin of 380 px and a bottom margin of 700 px
			// on the icon.
			int widthImg = (int) (width - 100);
			int heightImg = (int) (height - 100);
			paramsI.setMargins(widthImg, 0, 0, heightImg);
			img.setLayoutParams(paramsI);
			img.setVisibility(View.VISIBLE);
			layoutBase.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			layoutBase.setVisibility(View.GONE);
			// Storing icon mode keeps later focus changes on this branch until the icon is tapped.
			app.setShowButtons(false);
		}
        
        if(killer == null) {
        	killer = new ScreenKiller();
        	Log.i("Streaming", "button killer built " + killer);
        	killer.start();
        	
        }
	}
	
	/**
	 * For a hidden VideoButton only the background becomes transparent; its text, tag, listener
	 * and margins are left as they are.
	 */
	private void adjustView(Button b, VideoButton vb) {

		if(!vb.isVisible()){
			b.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			b.setText(vb.getText());
			b.setTag(vb);
			// The bottom colour defaults to the top colour, giving a flat fill when the bottom
			// colour is blank; Color.parseColor throws IllegalArgumentException for an unparsable
			// string.
			int bottomColor = Color.parseColor(vb.getColorTop());
			if(vb.getColorBotton().trim().length() > 0){
				bottomColor = Color.parseColor(vb.getColorBotton());
			}
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {bottomColor ,Color.parseColor(vb.getColorTop())});
			// 2 px border drawn as dashes 4 px long with 1 px gaps.
			gd.setStroke(2, Color
	                .parseColor(STROKE_COLOR), 4, 1);
			gd.setCornerRadii(CORNERS);
			gd.setGradientRadius(2);
			b.setBackgroundDrawable(gd);

			// width/2 - 0.4*width comes to a tenth of the width; for example, 480 px gives 48 px
			// of side padding.
			double padd = (width / 10) * 4; 
			int horizontalPadding = (int) ((width / 2) - padd);		

			if(buttonHeight == -1){
				// getHeight() is 0 until the button has been laid out, and whatever value is read
				// first is kept.
				buttonHeight = b.getHeight();
			}

			b.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							
							// The listener reads the VideoButton stored on the view by setTag.
							VideoButton vb = (VideoButton) v.getTag();
							sendSMS(vb);

						}
					} );

			LinearLayout li = null;
			int id = b.getId();
			double padding = 0;
			LinearLayout.LayoutParams params = null;
			// Ids 1 to 4 put the side padding on the left margin and ids 5 to 8 on the right. Each
			// case splits the spare height into visibleLines + 1 gaps; for example, 740 px with
			// 100 px buttons and 4 lines gives (740 - 400) / 5 = 68 px above each button.
			switch(id){
			case 1:
				li = (LinearLayout) findViewById(R.id.layoutb1);
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(horizontalPadding, (int)padding, 5, 0);
				break;
			case 2:
				li = (LinearLayout) findViewById(R.id.layoutb2);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(horizontalPadding, (int)padding, 5, 0);
				break;
			case 3:
				li = (LinearLayout) findViewById(R.id.layoutb3);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(horizontalPadding, (int)padding, 5, 0);
				break;
			case 4:
				li = (LinearLayout) findViewById(R.id.layoutb4);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(horizontalPadding, (int)padding, 5, 0);
				break;
			case 5:
				li = (LinearLayout) findViewById(R.id.layoutb5);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(5, (int)padding, horizontalPadding, 0);
				break;
			case 6:
				li = (LinearLayout) findViewById(R.id.layoutb6);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(5, (int)padding, horizontalPadding, 0);
				break;
			case 7:
				li = (LinearLayout) findViewById(R.id.layoutb7);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(5, (int)padding, horizontalPadding, 0);
				break;
			case 8:
				li = (LinearLayout) findViewById(R.id.layoutb8);               
				padding = (height - (buttonHeight * visibleLines)) / (visibleLines + 1);
				params = (LinearLayout.LayoutParams) li.getLayoutParams();
				params.setMargins(5, (int)padding, horizontalPadding, 0);
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, then drops the group and resets the flag to grid
		// mode.
		app.cleanWorkingButtonGroup(buttonGroup);
		app.setShowButtons(true);
	}
	
	@Override
	public void onButtonGroupStop() {
		// The activity is cleared as the application's viewer before it closes.
		app.setViewer(null);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * The comparison uses ==, so a maximum of 0 or less is never matched and the screen stays
	 * open; otherwise it switches to icon mode the same way setUpView does.
	 */
	private void addViewWithCount() {
		numVotos++;
		if(numVotos == app.getMaxVotes()) {
			finish();
		} else {
	        Display display = getWindowManager().getDefaultDisplay();
	        this.width = display.getWidth();
	        this.height = display.getHeight();	        
	        this.img = (ImageButton) findViewById(R.id.btnSend); 
	        TextView text = (TextView)findViewById(R.id.textLegal);
	        layoutTop = (LinearLayout) findViewById(R.id.layoutTop); 
	        layoutBase = (LinearLayout) findViewById(R.id.layoutBase); 
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
	        int widthImg = (int) (width - 100);
	        int heightImg = (int) (height - 100);
	        params.setMargins(widthImg, 0, 0, heightImg);
	        img.setLayoutParams(params);
	        img.setVisibility(View.VISIBLE);
	        layoutBase.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			layoutBase.setVisibility(View.GONE);
			app.setShowButtons(false);
		}
	}
	
	/**
	 * The message body is the nick, a space and the button text; a null or blank phone number
	 * means nothing is sent.
	 */
	private void sendSMS(VideoButton vb) {
		String nick = vb.getNick();
		String smsContent = nick + " " + vb.getText();
		String smsNumber = vb.getPhone();
		if (smsNumber != null && smsNumber.trim().length() != 0) {

			// The two actions differ, so the two PendingIntents stay distinct even though both use
			// request code 0.
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";

			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					new Intent(SENT), 0);

			PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
					new Intent(DELIVERED), 0);

			// ---when the SMS has been sent---
			registerReceiver(new BroadcastReceiver() {
				// One-shot receiver registered for each send; only RESULT_OK counts a vote, and
				// the receiver unregisters itself after its first broadcast.
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), getString(R.string.msg_sent_ok), 
								Toast.LENGTH_LONG).show();
						addViewWithCount();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getBaseContext(), getString(R.string.msg_sent_no_ok), 
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getBaseContext(), getString(R.string.msg_sent_no_ok), 
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getBaseContext(), getString(R.string.msg_sent_no_ok), 
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getBaseContext(), getString(R.string.msg_sent_no_ok), 
								Toast.LENGTH_LONG).show();
						break;
					}
					unregisterReceiver(this);
				}
			}, new IntentFilter(SENT));

			// ---when the SMS has been delivered---
			registerReceiver(new BroadcastReceiver() {
				// Delivery receiver: it only shows a toast and unregisters itself after its first
				// broadcast.
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (getResultCode()) {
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
			// The system broadcasts SENT with the send result and, if delivery is reported,
			// DELIVERED, which the receivers above handle.
			sms.sendTextMessage(smsNumber, null, smsContent, sentPI, deliveredPI);        
		}
	}

	class ScreenKiller extends Thread {
		public ScreenKiller() {}

		public void run() {
			try {
				// Thread.sleep takes milliseconds, so the remaining time is read in milliseconds;
				// the group is then cleared and finish() is called from this thread, and an
				// interrupt ends the thread without closing the screen.
				sleep(buttonGroup.getRemaindingTime());
				Log.i("Streaming", "button killer pass");
				app.cleanWorkingButtonGroup(buttonGroup);
				finish();
			} catch (InterruptedException e) {}
		}
	}
}
