/*
 * Loads the page whose URL is in the account_tandc string into a WebView with JavaScript enabled.
 * The OK and cancel buttons finish the activity, returning result codes 10 and 12 along with the
 * launching intent.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.Valbetor.R;

public class WebViewActivity extends Activity{
	 
	  public WebView webview;
	 
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.webview);
	    webview = (WebView) findViewById(R.id.webview);
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.loadUrl(this.getResources().getString(R.string.account_tandc));
    
	    Button btn_left = (Button) findViewById(R.id.button_webviw_ok);  
 		btn_left.setOnClickListener(new View.OnClickListener(){        		    		
     	@Override
     	public void onClick(View v) {        	
    			 Intent intent = getIntent();	
     			 setResult(10, intent);    		                       
             	finish();  	
     	 }
        }); 	
		Button btn_calc = (Button) findViewById(R.id.button_webviw_cancel);  
		btn_calc.setOnClickListener(new View.OnClickListener(){        		    		
		 	@Override
		 	public void onClick(View v) {        	
	   			 Intent intent = getIntent();	
	    			 setResult(12, intent);    		                       
	            	 finish();  	
	    	 }
	       }); 	    	
	  }
	 
	  /**
	   * The back key first steps back through the WebView's history. Only when there is no history
	   * does it fall through to the default handling, which finishes the activity without either
	   * custom result code.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	      webview.goBack();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
}
