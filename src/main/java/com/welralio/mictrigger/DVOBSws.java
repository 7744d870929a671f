/*
 * Settings view for an OBS WebSocket connection: the host, port and password fields are read back
 * as an ObsAddress, the host wires the buttons, including the QR one, through bindClick, and
 * setEditing locks every input while a test runs. ObsAddress parses a typed address into a host, a
 * port with default 4455 and an optional password.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class DVOBSws extends LinearLayout {
	public static final int NONE = 0;
	public ObsAddress settings;
	public androidx.appcompat.app.AlertDialog dialog;
	
	public DVOBSws(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = null;
		dialog = null;
	}

	public static boolean isValidEndpoint(int port, String host) {
		boolean res = false;
		
		if (port >0 && host!= null && host.length() > 0) {
			// IPV4形式、またはコロンを含むIPV6形式
			res = Pattern.matches("^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$", host);
			if (res == false && host!= null && host.length() > 0 ) {
				res = (host.contains(":"));
			}
		}
		if (res == true) {
			// wsのURIとして解釈できるか確認
			try {
				URI uri = new URI("ws://" + host + ":" + port);
				return true;
			}catch(URISyntaxException e){
				// URIとして不正
			}
			return false;
		}
		return false;
	}
	
	public static final class ObsAddress {
		public String host;
		public int    port;
		public String password;
		
		public ObsAddress(String _strAddress) {
			super();
			host = ""; port = 4455; password = null;

			if (_strAddress != null && _strAddress.length() > 0) {
				String strRest = _strAddress;
				if (strRest.startsWith("obsws://")) {
					// obswsサーバーとして解釈
					strRest = strRest.substring(8);
				} else if (strRest.startsWith("ws://")) {
					// wsサーバーとして解釈
					strRest  = strRest.substring(5);
				}
				// アドレスとして解釈
				int posPort = -1;
				int posEndIp = strRest.indexOf(']');
				if (strRest.startsWith("[") && posEndIp > 0) {
					// IPV6形式
					posPort = strRest.indexOf(':', posEndIp + 1);
				} else {
					// OBS形式:
					// 192.168.1.111:64130/?password=xxx
					posPort = strRest.indexOf(':');
				}
				if (posPort > 0 && strRest.length() > posPort + 1) {
					// ホストのIPとして解釈
					host = strRest.substring(0, posPort);
					if (host.startsWith("[") && host.endsWith("]")) {
						// IPV6形式からの角カッコを除去
						host = host.substring(1, host.length() -1);
					}
					// strRestにポート以降を残す
					strRest = strRest.substring(posPort + 1);
					// ポートのあとにパスワードがある場合に分離
					posPort = strRest.indexOf('/');
					if (posPort >= 0) {
						String strPassword = strRest.substring(posPort + 1);
						if (strPassword != null && strPassword.length() > 0) password = strPassword;
						strRest = strRest.substring(0, posPort);
					}
					try {
						port = Integer.parseInt(strRest);
					}catch (NumberFormatException e) {
						port = -1;
					}
				}
				// IPV4/IPV6の正当性チェック
				isValidEndpoint(port, host);
			}
		}
		
        @Override
        public final String toString() {
        	return super.toString();
        }
	}
	/**
	 * Child views exist only after inflation, so the status and password listeners are attached
	 * here.
	 */
	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.tv_status).setOnClickListener(new StepHelpAddPageClickListener(1,this));
		findViewById(R.id.tv_password).setOnClickListener(new PasswordClickListener(0, this));		
	}
	
	/**
	 * NONE skips binding. A null listener only disables the button; a non-null listener enables
	 * the button and makes it visible.
	 */
	public final void bindClick(int resId, View.OnClickListener list) {
		if (resId == NONE) return;
		TextView view = (TextView)findViewById(resId);
		
		if (list == null) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
			view.setOnClickListener(list);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnClickApply(View.OnClickListener listener) {
		bindClick(R.id.tv_apply, listener);
	}
	public void setOnClickTest(View.OnClickListener listener) {
		bindClick(R.id.tv_test, listener);
	}
	public void setOnClickClose(View.OnClickListener listener) {
		bindClick(R.id.tv_close, listener);
	}

    public void setOnClickQR(View.OnClickListener listener) {
        bindClick(R.id.tv_qrcode, listener);
    }



    @Override
    public final void onDetachedFromWindow() {
        // Dismissed before super so the dialog is not left showing after this view leaves its
        // window.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDetachedFromWindow();
    }


	/**
	 * Returns the trimmed port field as a number, or 4455 when it is blank or not numeric.
	 */
	public final int readPort(){
		EditText portView =(EditText) findViewById(R.id.et_port);
		int res = 4455;
		try {
			String portText = portView.getText().toString().trim();
			if (portText.length() > 0) res = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			// 数値でなければ既定のポートを使う
		}
		return res;
	}
	/**
	 * Passing true disables the host, port and password views, the QR button and the test button,
	 * and shows the connecting label and icon; false restores them.
	 */
	public final void setEditing(boolean editing) {
		// 接続中は入力を無効にする
		View view = findViewById(R.id.et_host);
		view.setEnabled(editing == false);
		view = findViewById(R.id.et_port);
		view.setEnabled(editing == false);
		view = findViewById(R.id.tv_password);
		view.setEnabled(editing == false);
		view = findViewById(R.id.et_password);
		view.setEnabled(editing == false);
        view = findViewById(R.id.tv_qrcode);
        view.setEnabled(editing == false);

        // テスト実行ボタンの表示を 接続中... / 接続テスト実行 に切り替える
		TextView tv = (TextView)findViewById(R.id.tv_test);
		tv.setText(editing? R.string.s_dialog_connecting : R.string.s_dialog_testconnection);
		tv.setCompoundDrawablesWithIntrinsicBounds(editing? R.drawable.ic_menu_wifi_updown : R.drawable.ic_menu_wifi, 0 , 0, 0);
		tv.setEnabled(editing == false);
	}
	
	/**
	 * ObsAddress(null) only sets defaults; host, port and password then come from the inputs, and
	 * an empty password becomes null. Unlike host and port, the password is not trimmed.
	 */
	public ObsAddress getObsWs() {
		String strPassword = ((EditText)findViewById(R.id.et_password)).getText().toString();
		ObsAddress ws = new ObsAddress(null);
		ws.host = getURLHostName();
		ws.port = readPort();
		ws.password = strPassword.length() <= 0? null : strPassword;
		return ws;
	}
	public int getPortNumber() {
		return readPort();
	}

    /**
     * A host containing a colon is treated as IPv6: each % becomes %25 and the result is bracketed
     * for use in a URI.
     */
    public String getURLHostName() {
        String strIp = ((EditText)findViewById(R.id.et_host)).getText().toString().trim();
        if (strIp != null && strIp.length() >  0 && strIp.contains(":")) {
			strIp = "[" + strIp.replace("%", "%25") + "]";
		}
		return strIp;
	}

}
