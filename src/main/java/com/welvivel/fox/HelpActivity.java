/*
 * Shows a help overlay whose hint blocks are placed at runtime from the screen size. The date
 * block's y comes from the "height" intent extra, defaulting to 80; the page block is centred on
 * the pull-to-refresh text within the left 68% of the width, shifted by 20; the slide block is
 * centred in the right 32%. Any touch that reaches the activity closes it.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

public class HelpActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 requestWindowFeature (Window.FEATURE_NO_TITLE);
         super.setContentView(R.layout.help);
         LinearLayout date = (LinearLayout)findViewById(R.id.ll_date);
         LinearLayout page = (LinearLayout)findViewById(R.id.ll_page);
         LinearLayout slide = (LinearLayout)findViewById(R.id.ll_slide);
         LinearLayout channel = (LinearLayout)findViewById(R.id.ll_channel);
         
         int width = getResources().getDisplayMetrics().widthPixels;
         int height = getResources().getDisplayMetrics().heightPixels;
         TextView tv=(TextView)findViewById(R.id.help_pull_refresh);
         
         // Zero-duration ObjectAnimators act as one-time property setters for position.
         ObjectAnimator anim = ObjectAnimator.ofFloat(date, "y", getIntent().getIntExtra("height", 80));
         anim.setDuration(0);
         anim.start();
         
         // Centres the measured hint text in the left 68% and adds 20: width 1000 and text width
         // 200 give (680 - 200) / 2 + 20 = 260.
         ObjectAnimator anim2 = ObjectAnimator.ofFloat(page, "x",(int) ((int)(Math.round(width*0.68)-getWidth(getApplicationContext(),tv.getText().toString(),(int)tv.getTextSize(),height))/2)+20 );
         anim2.setDuration(0);
         anim2.start();
         
         // Centres the slide block in the right 32%: width 1000 and block width 100 give 680 +
         // (320 - 100) / 2 = 790.
         ObjectAnimator anim3 = ObjectAnimator.ofFloat(slide, "x",(int)(Math.round(width*0.68)+ (Math.round(width*0.32) - getResources().getDimension(R.dimen.help_slide_width))/2));
         anim3.setDuration(0);
         anim3.start();
         

         
         ObjectAnimator anim4 = ObjectAnimator.ofFloat(slide, "y",(int) (getResources().getDimension(R.dimen.padding_55) + getResources().getDimension(R.dimen.padding_medium)));
         anim4.setDuration(0);
         anim4.start();
         
         
         // Bottom padding is 5% of screen height, e.g. 1920 gives 96.
         channel.setPadding(0, 0, 0, (int) Math.round(height*0.05));
	}
	
	/**
	 * Measures text in a detached TextView with an unlimited width spec, so the result is the
	 * single-line width in pixels; textSize is taken as pixels to match getTextSize.
	 */
	public static int getWidth(Context context, String text, int textSize, int deviceHeight) {
	    TextView textView = new TextView(context);
	    textView.setText(text);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(deviceHeight, MeasureSpec.AT_MOST);
	    textView.measure(widthMeasureSpec, heightMeasureSpec);
	    return textView.getMeasuredWidth();
	}
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
            view.setBackgroundResource(0);
        }
    }
    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.pdView));
        super.onDestroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// Any touch not consumed by a child view closes the help screen.
    	finish();
         return super.onTouchEvent(e);
    }

}
