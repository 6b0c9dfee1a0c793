package com.welvivel.fox.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvivel.fox.utils.Utility;

/**
 * Applies a typeface chosen from the view's tag, both at construction and again whenever its text
 * changes.
 */
public class CustomTextView extends TextView{

	 public CustomTextView(Context context) {
	        // The View constructor reads any android:tag from the attributes, so init runs after
	        // super to see that tag.
	        super(context);
	        init();
	    }

	    public CustomTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init();
	    }

	    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init();
	    }

	    // Chooses the typeface from the view's tag; tags ending in "A" ignore the language, Arabic uses Tahoma
	    protected void init() {
			// A missing tag becomes "", which matches no tag: Arabic then gets Tahoma normal, and
			// other languages keep the current typeface.
			String tag = getTag() == null ? "" : getTag().toString(); 
			if(tag.equals("boldA")){ 
			    setTypeface(Utility.getGothamBold(getContext().getApplicationContext().getAssets()));
			}else if(tag.equals("blackA")){ 
			    setTypeface(Utility.getGothamBlack(getContext().getApplicationContext().getAssets()));
			}else if(tag.equals("lightA")){ 
			    setTypeface(Utility.getGothamLight(getContext().getApplicationContext().getAssets()));
			}else if(Utility.CURRENT_WEBSITE != null && Utility.CURRENT_WEBSITE.equals("fox_movies") && tag.equals("bd")){ 
			    setTypeface(Utility.getGothamBold(getContext().getApplicationContext().getAssets()));
			}else{
				// Utility.LANGUAGE is read without a null check, so it must be set before any of
				// these views is built or retexted.
				if (Utility.LANGUAGE.equals("ar")) {
				    // In Arabic, light, book, medium and unknown tags all fall to Tahoma normal.
				    if (tag.equals("bold") || tag.equals("black") || tag.equals("bd")) {
				        setTypeface(Utility.getTahomaBold(getContext().getApplicationContext().getAssets()));
				    }else{
				    	setTypeface(Utility.getTahomaNormal(getContext().getApplicationContext().getAssets()));
				    }
				}else{
					// For example, tag "bd" with language "en" on another site lands here and gets
					// Gotham bold.
					if (tag.equals("bold") || tag.equals("bd")) {
						setTypeface(Utility.getGothamBold(getContext().getApplicationContext().getAssets()));
					}else if (tag.equals("black")) {
						setTypeface(Utility.getGothamBlack(getContext().getApplicationContext().getAssets()));
					}else if (tag.equals("light")) {
						setTypeface(Utility.getGothamLight(getContext().getApplicationContext().getAssets()));
					}else if (tag.equals("book")) {
						setTypeface(Utility.getGothamBook(getContext().getApplicationContext().getAssets()));
					}else if (tag.equals("medium")) {
						setTypeface(Utility.getGothamMedium(getContext().getApplicationContext().getAssets()));
					}
	            }
			}
	    }
	    
	    @Override
	    protected void onTextChanged(CharSequence text, int start, int before, int after) {
	    	// Re-running init on each text change lets a later setText pick up changed language or
	    	// site settings.
	    	init();
	    	super.onTextChanged(text, start, before, after);
	    }

}
