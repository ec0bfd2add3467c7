/*
 * Shows the about screen: appends a "Version" line built from the installed package's versionName,
 * then each entry of the about string array, each followed by a newline. If the package lookup
 * fails, the stack trace is printed and only the array lines appear.
 */
package com.ralbenix;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class about extends Activity{
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        TextView TextView1 = (TextView) findViewById(R.id.TextViewab1);
        String abouts[] = getResources().getStringArray(R.array.about);
        
        try {
        	String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView1.append("Version " + versionName + "\n");
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
        
        for (int i = 0; i < abouts.length; i++) {
            TextView1.append(abouts[i] + "\n");
           }
	}//on create end
}
