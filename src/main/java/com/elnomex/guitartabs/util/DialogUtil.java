/*
 * Shows an alert with the app icon, a title, a message and one button whose listener does nothing,
 * so clicking it only dismisses the dialog.
 */
package com.elnomex.guitartabs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnomex.guitartabs.R;

public class DialogUtil 
{
	public static void showDialog(Context ctx, String title, String message, String button)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage(message);
        // Not cancelable, so the back key leaves it open and the button is the only way out.
        dialog.setCancelable(false);
        dialog.setButton(button, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{	
			}
		});
        
        dialog.show();
	}
}
