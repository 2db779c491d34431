/*
 * Shows a progress dialog with two sections: a download section with a bar, size texts and a
 * percentage, and a second section hidden at construction. setProgress refreshes the download
 * section; showJieYa swaps to the second section, and no method switches back.
 */
package cc.etouch.etravel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.etouch.etravel.R;

import java.text.DecimalFormat;

public class myProgressDialog extends AlertDialog {

	private ProgressBar P_bar;
	private TextView T_nowSize;
	private TextView T_totleSize;
	private TextView T_progress;
	
	private LinearLayout L_download;
	private LinearLayout L_jieya;
	
	DecimalFormat df = new DecimalFormat("0.00");
	
	public myProgressDialog(Context ctx){
		super(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.my_progress_dialog, null);
		
		P_bar = (ProgressBar) view.findViewById(R.id.my_progress_dialog_ProgressBar);
		T_nowSize = (TextView) view.findViewById(R.id.my_progress_dialog_nowsize_TextView);
		T_totleSize = (TextView) view.findViewById(R.id.my_progress_dialog_totlesize_TextView);
		T_progress = (TextView) view.findViewById(R.id.my_progress_dialog_progress_TextView);
		
		L_download = (LinearLayout) view.findViewById(R.id.my_progress_dialog_download_LinearLayout);
		L_jieya = (LinearLayout) view.findViewById(R.id.my_progress_dialog_jieya_LinearLayout);
		
		L_jieya.setVisibility(View.GONE);
		
		setView(view,0,0,0,0);
	}

	/**
	 * Sizes are divided by 1000 twice for the MB texts, so now 2,500,000 of 10,000,000 shows 2.50,
	 * 10.00MB and 25.00%. The bar gets both values truncated to int, and a zero total makes the
	 * percentage non-finite.
	 */
	public void setProgress(float nowSize,float totleSize){
		P_bar.setMax((int)totleSize);
		P_bar.setProgress((int)nowSize);
		T_nowSize.setText(df.format(nowSize/1000/1000));
		T_totleSize.setText(df.format(totleSize/1000/1000)+"MB");
		T_progress.setText(df.format(nowSize/totleSize*100)+"%");
	}
	
	public void showJieYa(){
		L_download.setVisibility(View.GONE);
		L_jieya.setVisibility(View.VISIBLE);
	}
}
