/*
 * Full-screen help overlay whose background image and close control depend on the "help_hint"
 * extra. "cut_activity" and "tap_activity" show h_1 or h_2 with one close control, and
 * "paste_activity" shows h_3 with the other. Either control finishes the screen through
 * onClickClose.
 */
package com.km.copypasteshape;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class HelpActivity extends Activity {
	RelativeLayout layouHelpActivity;
	String helpHint; 
	RelativeLayout linearLayout_close, layout_close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		layouHelpActivity = (RelativeLayout)findViewById(R.id.layouHelpActivity);
		
		
		linearLayout_close = (RelativeLayout) findViewById(R.id.linearLayout_close);
		layout_close = (RelativeLayout) findViewById(R.id.layout_close);
		
		
		// Both close controls start hidden, and only the matching branch below reveals one.
		layout_close.setVisibility(View.GONE);
		linearLayout_close.setVisibility(View.GONE);
		
		helpHint = getIntent().getStringExtra("help_hint");
		
		
		// Matching ignores case; a value that matches no branch leaves both close controls hidden.
		if(helpHint.equalsIgnoreCase("cut_activity")){
			layouHelpActivity.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_1));
			layout_close.setVisibility(View.GONE);
			linearLayout_close.setVisibility(View.VISIBLE);
		}
		else if(helpHint.equalsIgnoreCase("tap_activity")){
			layouHelpActivity.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_2));
			layout_close.setVisibility(View.GONE);
			linearLayout_close.setVisibility(View.VISIBLE);
		}
		else if(helpHint.equalsIgnoreCase("paste_activity")){
			layouHelpActivity.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_3));
			layout_close.setVisibility(View.VISIBLE);
			linearLayout_close.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Shared click handler for both close controls; a click from any other view is ignored.
	 */
	public void onClickClose(View v){
		if(v.getId() == R.id.linearLayout_close || v.getId() == R.id.layout_close){
			finish();
		}
	}
}
