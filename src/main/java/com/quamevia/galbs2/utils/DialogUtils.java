package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.adapter.CommonDialogAdapter;

/***
 * Dialog工具类
 */
public class DialogUtils {

	/**
	 * Only one progress dialog is tracked. Each showProgress first dismisses the one before and
	 * cancels its timeout, then overwrites all three fields.
	 */
	private static ProgressDialog progressDialog=null;
	private static Handler timeoutHandler=null;
	private static Runnable timeoutRunnable=null;

	// 프로그레스대화창을 닫는다.
	public static void dismissProgress(){
		// This does nothing until showProgress has run at least once. After that it also cancels
		// the pending timeout.
		if(progressDialog!=null && timeoutHandler!=null)
		{
			progressDialog.dismiss();
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * 현시프로그레스대화창
	 * @param second 기다리는 시간(초)
	 */
	public static void showProgress(Context context, int second) {

		// When the Activity is finishing, no dialog is created and the fields keep their previous
		// values.
		if(context instanceof Activity && ((Activity)context).isFinishing())
		{
			return;
		}

		dismissProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// The dialog can't be cancelled, so only dismissProgress or the timeout closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
        // The content view is set after show(). ProgressDialog installs its own layout in
        // onCreate, which runs during the first show(), and that would replace a view set earlier.
        progressDialog.setContentView(R.layout.progress_dialog);
		timeoutHandler =new Handler();
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if(progressDialog!=null &&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		// The delay is given in seconds, e.g. 30 gives 30,000 ms. A value of zero or less runs the
		// timeout at once.
		timeoutHandler.postDelayed(timeoutRunnable, second*1000);
	}

	/***
	 * 현시확인창
	 *
	 * @param title   제목
	 * @param message 내용
	 */
	public static void showSureDialog(Context context, String title, String message, Activity activity, final ConfirmListener listener) {
		//전용의 창에 해당한 LAYOUT를 생성한다.

		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sure_dialog, null);

		//전용의 Dialog의 LAYOUT안의 조건의 해당한 View를 얻는다.
		TextView titleText=(TextView)layout.findViewById(R.id.title_text);
		TextView contentText=(TextView)layout.findViewById(R.id.content_text);
		TextView sureButton=(TextView)layout.findViewById(R.id.sure_button);
		//해당한 View에 해당한 내용을 설정한다.
		titleText.setText(title);
		contentText.setText(message);
		//Dialog를 created한다.
		final Dialog dialog= new AlertDialog.Builder(activity).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// When the activity is finishing the dialog is not shown. The window setup below still
		// runs.
		if(!activity.isFinishing()) {
			dialog.show();
		}
		//Dialog의 Content를 설정한다.
		dialog.getWindow().setContentView(layout);
		//Window가 Display하는 넓이을 얻는다.
		Display display=((Activity) context).getWindowManager().getDefaultDisplay();
		//Dialog의 Width를 해당한 Width에 설정한다.
		WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
		// The dialog is 80% of the display width, e.g. 1080 px gives 864 px. The cast to int drops
		// any fraction.
		layoutParams.width=(int)(display.getWidth()*0.8);
		dialog.getWindow().setAttributes(layoutParams);
		sureButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. The listener must be non-null.
				dialog.dismiss();

				listener.onConfirm();

			}
		});

	}
	// 目录 dialog
	public static void showListDialog(final Context context, final String[] listItems, boolean isCancelable, final ItemClickListener listener){
		//전용의 창에 해당한 LAYOUT를 생성한다.
		LinearLayout layout= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_dialog,null);
		//가 전용의 Dialog의 LAYOUT에 대화창의 목록을 추가한다.
		ListView editList=(ListView)layout.findViewById(R.id.activity_common_dialog_list);
		CommonDialogAdapter adapter=new CommonDialogAdapter(context,listItems);
		editList.setAdapter(adapter);

		//Dialog를 created한다.
		final Dialog dialog= new AlertDialog.Builder(context).create();
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(isCancelable);
		dialog.show();
		//Dialog의 Content를 설정한다.
		dialog.getWindow().setContentView(layout);
		//Window가 Display하는 넓이을 얻는다.

		Display display=((Activity) context).getWindowManager().getDefaultDisplay();
		//Dialog의 Width를 해당한 Width에 설정한다.
		WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
		double PERCENTAGE = 0.8;
		layoutParams.width=(int)(display.getWidth()*PERCENTAGE);
		dialog.getWindow().setAttributes(layoutParams);

		editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adon, View view, int position, long id) {
				dialog.dismiss();
				// position indexes listItems directly, so the adapter must show the items in the
				// array's order.
				listener.onItemClick(view,listItems[position],position);
			}
		});

	}
	/**
	 * 기초정보 편집사용check대화창(CheckBox)
	 * @param title    제목이름
	 * @param message  관련내용
	 * @param checkBoxTitle 복수선택칸위치
	 * @param context  
	 * @param listener 버턴 callback
	 */
	public static void showCheckDialog(String title, String message, String checkBoxTitle, Context context, final CheckListener listener) {
		//전용의 창에 해당한 LAYOUT를 생성한다.
		LinearLayout layout= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.checkbox_dialog,null);
		//전용의 Dialog의 LAYOUT안의 조건의 해당한 View를 얻는다.
		final TextView titleText=(TextView)layout.findViewById(R.id.title_text);
		final TextView contentText=(TextView)layout.findViewById(R.id.content_text);
		final TextView checkBoxText=(TextView)layout.findViewById(R.id.checkbox_text);
		final CheckBox checkBox=(CheckBox)layout.findViewById(R.id.checkbox);
		final Button sureButton=(Button)layout.findViewById(R.id.sure_button);
		final Button cancelButton=(Button)layout.findViewById(R.id.cancel_button);
		//해당한 View에 해당한 내용을 설정한다.
		titleText.setText(title);
		contentText.setText(message);
		checkBoxText.setText(checkBoxTitle);
		//Dialog를 created한다.
		final Dialog dialog= new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		//Dialog의 Content를 설정한다.
		dialog.getWindow().setContentView(layout);
		//Window가 Display하는 넓이을 얻는다.

		Display display=((Activity) context).getWindowManager().getDefaultDisplay();
		//Dialog의 Width를 해당한 Width에 설정한다.
		WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
		double PERCENTAGE = 0.8;
		layoutParams.width=(int)(display.getWidth()*PERCENTAGE);
		dialog.getWindow().setAttributes(layoutParams);
		sureButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCheckConfirm(checkBox.isChecked());
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCheckCancel(checkBox.isChecked());

			}
		});

	}
	/**
	 * update대화창
	 * @param title  제목이름
	 * @param message 내용
	 * @param updateDescription APPupdate설명
	 * @param context
	 * @param listener 버턴 callback
	 */
	public static void showUpdateDialog(String title, String message, String updateDescription, Context context, final ConfirmCancelListener listener) {
		// This check applies only when the context is an Activity. The later cast needs an
		// Activity anyway.
		if(context instanceof Activity && ((Activity)context).isFinishing())
		{
			return;
		}

		LinearLayout layout= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.update_info_dialog,null);
		//전용의 Dialog의 LAYOUT안의 조건의 해당한 View를 얻는다.
		TextView titleText=(TextView)layout.findViewById(R.id.title_text);
		TextView contentText=(TextView)layout.findViewById(R.id.content_text);
		TextView updateInfoText=(TextView)layout.findViewById(R.id.update_info_text);
		TextView sureButton=(TextView)layout.findViewById(R.id.sure_button);
		TextView cancelButton=(TextView)layout.findViewById(R.id.cancel_button);
		//해당한 View에 해당한 내용을 설정한다.
		titleText.setText(title);
		contentText.setText(message);
		updateInfoText.setText(updateDescription);
		//Dialog를 created한다.
		final Dialog dialog= new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		//Dialog의 Content를 설정한다.
		dialog.getWindow().setContentView(layout);
		//Window가 Display하는 넓이을 얻는다.
		Display display=((Activity) context).getWindowManager().getDefaultDisplay();
		//Dialog의 Width를 해당한 Width에 설정한다.
		WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
		double PERCENTAGE = 0.8;
		layoutParams.width=(int)(display.getWidth()*PERCENTAGE);
		dialog.getWindow().setAttributes(layoutParams);
		sureButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onConfirm();

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancel();

			}
		});
	}
	/**
	 * update checkbox 대화창
	 * @param title  제목이름
	 * @param message  내용
	 * @param checkSymbolContent checkChoice 관련내용
	 * @param updateDescription APPupdate설명
	 */
	public static void showUpdateCheckDialog(String title, String message, String checkSymbolContent, String updateDescription, Context context, final CheckListener listener) {
		// This check applies only when the context is an Activity. The later cast needs an
		// Activity anyway.
		if(context instanceof Activity && ((Activity)context).isFinishing())
		{
			return;
		}

		LinearLayout layout= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.update_info_checkbox_dialog,null);
		//전용의 Dialog의 LAYOUT안의 조건의 해당한 View를 얻는다.
		final TextView titleText=(TextView)layout.findViewById(R.id.title_text);
		final TextView contentText=(TextView)layout.findViewById(R.id.content_text);
		final TextView checkBoxText=(TextView)layout.findViewById(R.id.checkbox_text);
		final TextView updateInfoText=(TextView)layout.findViewById(R.id.update_info_text);
		final CheckBox checkBox=(CheckBox)layout.findViewById(R.id.checkbox);
		final TextView sureButton=(TextView)layout.findViewById(R.id.sure_button);
		final TextView cancelButton=(TextView)layout.findViewById(R.id.cancel_button);
		//해당한 View에 해당한 내용을 설정한다.
		titleText.setText(title);
		contentText.setText(message);
		checkBoxText.setText(checkSymbolContent);
		updateInfoText.setText(updateDescription);
		//Dialog를 created한다.
		final Dialog dialog= new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		//Dialog의 Content를 설정한다.
		dialog.getWindow().setContentView(layout);
		//Window가 Display하는 넓이을 얻는다.
		Display display=((Activity) context).getWindowManager().getDefaultDisplay();
		//Dialog의 Width를 해당한 Width에 설정한다.
		WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
		double PERCENTAGE = 0.8;
		layoutParams.width=(int)(display.getWidth()*PERCENTAGE);
		dialog.getWindow().setAttributes(layoutParams);
		sureButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCheckConfirm(checkBox.isChecked());
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCheckCancel(checkBox.isChecked());
			}
		});

	}

//--------------------------------------------------------------------
//接口callback

	//버턴点击callback
	public interface ConfirmCancelListener{
		public void onConfirm();
		public void onCancel();
	}

	//check버턴 callback
	public interface CheckListener{
		public void onCheckConfirm(boolean checked);
		public void onCheckCancel(boolean checked);
	}

	//dialog의 listview点击事件
	public interface ItemClickListener {
		public void onItemClick(View view, String data, int position);
	}

	//확인버턴callback
	public interface ConfirmListener{
		public void onConfirm();
	}
}
