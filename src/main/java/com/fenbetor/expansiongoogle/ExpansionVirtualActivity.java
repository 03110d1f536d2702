/*
 * Finishes as soon as it is created, returning RESULT_OK and an extra "data" of 1 to its caller.
 */
package com.fenbetor.expansiongoogle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExpansionVirtualActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        
        Bundle b = new Bundle();
        Intent intent = new Intent();
        
        b.putInt("data", 1);
        intent.putExtras(b);
 
        // Set before finish so the caller receives it.
        setResult( RESULT_OK, intent );
        
    	finish();
    }
}
