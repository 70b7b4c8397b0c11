/*
 * Shows one image enlarged inside a dialog. The constructor stores a position, and onCreate builds
 * a LinearLayout holding one ImageView that fills it. It then passes that view, the position and
 * the value 512 to displayLargeImage on the Brasaria_OpService_Update_Image singleton, and makes
 * the layout the content view.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Display_Large_Image extends Dialog
{
	int  mPos;
	public Brasaria_OpService_Display_Large_Image(Context context, int theme,int pos) 
	{
		super(context, theme);
		this.mPos = pos;
	}
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Views are built on the activity held by Brasaria_Entry_Model rather than the dialog's own
		// context.
		LinearLayout layout = new LinearLayout(Brasaria_Entry_Model.mActivity);
		ImageView imageView = new ImageView(Brasaria_Entry_Model.mActivity);
		
		LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			// Margins are given in dp and converted to pixels, so the 10dp gap keeps the same
			// physical size at every screen density.
			int topMargin = dip2px(Brasaria_Entry_Model.mActivity, 10);  
			int bottomMargin = dip2px(Brasaria_Entry_Model.mActivity, 10);  
			layoutParams.setMargins(0, topMargin, 0, bottomMargin);
		layout.setLayoutParams(layoutParams);
		 
		Logs.i("info","Display_Large_Image onCreate mPos ="+mPos);
		// FIT_XY stretches the image to the view's full bounds without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams  imageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(imageParams);
		Brasaria_OpService_Update_Image.getInstance().displayLargeImage(imageView,mPos,512);
		layout.addView(imageView);
		
		setContentView(layout);
	}
	private  int dip2px(Context context, float dpValue) 
	{  
	     final float scale = context.getResources().getDisplayMetrics().density;  
	     // Adding 0.5 before the int cast rounds to nearest instead of truncating: at density
	     // 2.75, 10dp gives 27.5 + 0.5 = 28 pixels rather than 27.
	     return (int) (dpValue * scale + 0.5f);  
 	}
}
