package com.ralbenix;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Appends a line break to typed text once the current line would grow wider than the given
 * width less the padding, or EDIT_WIDTH pixels when no width is known.
 */
public class MyInputFilter implements InputFilter {
    
    private static final String TAG = "MyInputFilter";
    private int EDIT_WIDTH = 880; //Line width in pixels beyond which a line break is added
    private int mPadding = 10; //Define padding. EditText doesn't take the whole space. 
    private Paint mPaint;
    private int mMaxWidth;
     boolean enter_detected = false;
	public MyInputFilter(Paint paint, int maxWidth){
    	if(paint != null){
    		mPaint = paint;
    	}else{
	    	mPaint = new Paint();
	    	mPaint.setTextSize(22);
    	}
    	if(maxWidth > 0){
	    	// A maxWidth of 500 gives mMaxWidth 490.
	    	mMaxWidth = maxWidth - mPadding;
    	}else{
    		mMaxWidth = EDIT_WIDTH;
    	}
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //We get called when the text is about to be added. We need to validate what we want to be displayed
    	// get current text
    	float text_width = mPaint.measureText(dest.toString() + source.toString());
    	int line_start = 0;
    	try{
    		// check if start filter with new line
    		for( int i=0;i<dest.length();i++) {
    			if ((dest.charAt(i) == '\n') || (dest.charAt(i) == '\r'))  {
    				line_start = i;
    			}
    		}
    		// Measures only from the last '\n' or '\r' in dest, including that character, plus the
    		// new text. If this throws, the whole-text width from above is kept.
    		text_width = mPaint.measureText(dest.toString().substring(line_start) + source.toString());
    	} catch (Exception e) {}
    	
    	if(text_width > mMaxWidth && source.length() > 0) { //If the text width plus the added source exceeds the line width, add a "\n" to the typed source 
    		source = source + "\n";
    	}
    	return source;
    }

    public static void setEditTextFilter(EditText et) {
    	// getWidth() is 0 before layout, and the constructor then falls back to EDIT_WIDTH.
    	// setFilters replaces any filters already on the view.
    	int w = et.getWidth();
    	Paint p = new Paint();
    	p.setTextSize(et.getTextSize());
    	InputFilter[] inputfilter = new InputFilter[1];
    	inputfilter[0] = new MyInputFilter(p,w);
    	et.setFilters(inputfilter);
    }
}
