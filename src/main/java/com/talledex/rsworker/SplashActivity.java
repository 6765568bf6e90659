/*
 * Runs the launch screen, which routes to login or the main screen. onCreate builds the views, the
 * policy links and the reused Intent, then showSplashOrPermission branches on the stored
 * isFirstLogin flag: false shows a permission explanation, true shows a splash image. On the
 * permission path nothing continues until the agreement box is checked; both PermissionHelper
 * result callbacks then store the flag as true and call jumpToNextPage after one second. That
 * method binds UpdateService, whose connection starts an update check, picks the next activity
 * from the saved token and finishes this one.
 */
package com.talledex.rsworker;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.SharedPreferencesUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.UpdateService;
import com.talledex.rsworker.utils.permission.PermissionHelper;
import com.talledex.rsworker.utils.permission.PermissionInterface;
import com.talledex.rsworker.views.CustomProgressDialog;

public class SplashActivity extends BaseActivity2 implements View.OnClickListener, PermissionInterface {
	public static final String logTag = "SplashActivity";

	/**
	 * 程序更新服务连接相关
	 */
	class UpdateServiceConnection implements ServiceConnection {
		/**
		 * Casting to UpdateService.MyBinder works because the bind intent targets UpdateService;
		 * the update check starts as soon as the binding is made.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			UpdateService.MyBinder binder = (UpdateService.MyBinder) service;
			binder.callCheckUpdate();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			OtherUtils.logTestInfo(logTag, "服务已断开");
		}
	}

	private ImageView splashBg = null;

	private LinearLayout permissionLayout;
	private Button goPermissionButton;
	private TextView finishPermissionView;
	private CheckBox readServiceCheckBox;
	private TextView serviceText;
	private PermissionHelper permissionHelper;
	/**
	 * Exposed through getPermissions, part of the PermissionInterface contract this activity
	 * fulfils for its PermissionHelper.
	 */
	private final String[] permissions = new String[]{
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.CAMERA,
		Manifest.permission.CALL_PHONE,
		Manifest.permission.READ_CALL_LOG,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.RECORD_AUDIO,
	};
	/**
	 * Created in onCreate if still null and filled in by jumpToNextPage, which would throw
	 * NullPointerException on setClass without it.
	 */
	Intent intent;

	UpdateServiceConnection serviceConnection;

	// 绑定更新服务
	private void bindUpdateService() {
		Intent bindIntent = new Intent(this, UpdateService.class);
		serviceConnection = new UpdateServiceConnection();
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	// 跳转到下一个页面
	private void jumpToNextPage() {
		bindUpdateService();
		String savedToken = SharedPreferencesUtils.getSharedPreferences("token", this);
		// No saved token sends the user to PasswordLoginActivity with form set to home; any
		// non-empty token goes straight to MainActivity.
		if (StringUtils.isEmpty(savedToken)) {
			intent.setClass(SplashActivity.this, PasswordLoginActivity.class);
			intent.putExtra("form", "home");
		} else {
			intent.setClass(SplashActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}


	/**
	 * 首次使用时显示权限说明，否则显示欢迎图片并跳转至下一页面
	 */
	protected void showSplashOrPermission() {
		AppUrls.isFirstLogin = SharedPreferencesUtils.getBooleanSharedPreferences("isFirstLogin", this);
		// False waits on the permission layout for user action; true shows the splash image and
		// moves on after 1000 ms. The two permission result callbacks set it to true.
		if (!AppUrls.isFirstLogin) {
			splashBg.setVisibility(View.GONE);
			permissionLayout.setVisibility(View.VISIBLE);
		} else {
			splashBg.setVisibility(View.VISIBLE);
			permissionLayout.setVisibility(View.GONE);

			// The no-argument Handler posts to the calling thread's looper, the main thread here,
			// so jumpToNextPage runs on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					jumpToNextPage();
				}
			}, 1000L);
		}
	}

	@Override
	public String[] getPermissions() {
		return permissions;
	}

	@Override
	public int getPermissionsRequestCode() {
		return 0x01;    // 权限请求代码
	}

	@Override
	public void requestPermissionsSuccess() {
		// Success and failure both store the flag and continue, so denying permissions does not
		// block entry.
		SharedPreferencesUtils.setSharedPreferences("isFirstLogin", true, this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				jumpToNextPage();
			}
		}, 1000L);
	}

	@Override
	public void requestPermissionsFail() {
		SharedPreferencesUtils.setSharedPreferences("isFirstLogin", true, this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				jumpToNextPage();
			}
		}, 1000L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goPermission:
			// An unchecked box shows a tip dialog that only closes itself; the user must check the
			// box and press the button again.
			if (readServiceCheckBox.isChecked()) {
				permissionHelper.requestPermissions();
			} else {
				final Dialog serviceNoCheckDialog = CustomProgressDialog.getTipsDialog(activity, "温馨提示", "请先阅读并同意示例公司隐私协议及服务条款!");
				Button commitBtn = serviceNoCheckDialog.findViewById(R.id.confirm_button);
				commitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceNoCheckDialog.dismiss();
					}
				});
				serviceNoCheckDialog.show();
			}
			break;

		//右上角退出按钮
		case R.id.finish_permission:
			// Leaving here stores nothing, so the next launch shows the permission screen again.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashBg = findViewById(R.id.splash_bg);
		permissionLayout = findViewById(R.id.permission_hbx);
		permissionLayout.setVisibility(View.GONE);
		goPermissionButton = findViewById(R.id.goPermission);
		finishPermissionView = findViewById(R.id.finish_permission);
		goPermissionButton.setOnClickListener(this);
		finishPermissionView.setOnClickListener(this);
		readServiceCheckBox = findViewById(R.id.read_service);
		serviceText = findViewById(R.id.service);

		SpannableString privacyAgreement = new SpannableString("隐私政策");
		SpannableString serviceString = new SpannableString("服务条款");
		privacyAgreement.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent webIntent = new Intent();
				webIntent.setClass(context, WebBaseActivity.class);
				webIntent.putExtra("web_url", AppUrls.hostUrl.concat("/app/privacy"));
				startActivity(webIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Not calling super skips the default link styling, so the text is blue without an
				// underline.
				ds.setColor(Color.BLUE);
			}
		}, 0, privacyAgreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		serviceString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent webIntent = new Intent();
				webIntent.setClass(context, WebBaseActivity.class);
				webIntent.putExtra("web_url", AppUrls.hostUrl.concat("/app/service"));
				startActivity(webIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.BLUE);
			}
		}, 0, serviceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		serviceText.setText("您也可以系统设置中关闭授权，但可能会影响部分功能的使用。请在使用前查看并同意完整的");
		serviceText.append(privacyAgreement);
		serviceText.append("和");
		serviceText.append(serviceString);
		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		serviceText.setMovementMethod(LinkMovementMethod.getInstance());

		permissionHelper = new PermissionHelper(this, this);

		if (intent == null)
			intent = new Intent();

		// Called last because it reads splashBg and permissionLayout and may schedule
		// jumpToNextPage, which needs intent to exist.
		showSplashOrPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A true result means the helper consumed the callback; otherwise the base class handles
		// it.
		if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
			//权限请求结果，并已经处理了该回调
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
