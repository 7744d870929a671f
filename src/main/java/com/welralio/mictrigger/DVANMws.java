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

public class DVANMws extends LinearLayout {
	public static final int NONE = 0;
	public WsAddress settings;
	public androidx.appcompat.app.AlertDialog dialog;
	
	public DVANMws(Context context, AttributeSet attrs) {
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
	
	public static final class WsAddress {
		public String host;
		public int    port;
		
		public WsAddress(String _strAddress) {
			super();
			parse(_strAddress);
		}
		
		public final boolean parse(String _strAddress) {
			host = "";
			port = 9000;

			if (_strAddress != null && _strAddress.length() > 0) {
				String strRest = _strAddress;
				boolean isObsWsProtocol = false;
				if (strRest.startsWith("obsws://")) {
					// obsws://サーバー
					strRest = strRest.substring(8);
					isObsWsProtocol = true;
				} else if (strRest.startsWith("ws://")) {
					strRest = strRest.substring(5);
				}
				int posPort = -1;
				int posEndIp = strRest.indexOf(']');
				if (strRest.startsWith("[") && posEndIp > 0) {
					// IPV6形式
					posPort = strRest.indexOf(':', posEndIp + 1);
				} else {
					// 192.168.1.111:64130/?password=xxx
					posPort = strRest.indexOf(':');
				}
				if (posPort > 0 && strRest.length() > posPort + 1) {
					host = strRest.substring(0, posPort);
					if (host.startsWith("[") && host.endsWith("]")) {
						// IPV6形式からの角カッコを除去
						host = host.substring(1, host.length() -1);
					}
					strRest = strRest.substring(posPort + 1);
					posPort = strRest.indexOf('/');
					// パラメータがある場合は除去
					if (posPort >= 0) {
						strRest  = strRest.substring(0, posPort);
					}
				} else {
					strRest = null;
				}
				if (!isObsWsProtocol) {
					if (strRest != null) {
						try {
							port = Integer.parseInt(strRest);
						}catch (NumberFormatException e) {
							port = -1;
						}
					}
				}
			}else{
				return false;
			}
	
			// IPV4/IPV6の正当性チェック
			boolean result = isValidEndpoint(port, host);
			return result;
		}
		
        @Override
        public final String toString() {
        	return super.toString();
        }
	}
	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.tv_status).setOnClickListener(new PopupClickDispatcher(3,this));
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

    @Override
    public final void onDetachedFromWindow() {
        // Dismissed before super so the dialog is not left showing after this view leaves its
        // window.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * Returns the trimmed port field as a number, or 9000 when it is blank or not numeric.
     */
    public final int readPort(){
		EditText portView =(EditText) findViewById(R.id.et_port);
		int res = 9000;
		try {
			String portText = portView.getText().toString().trim();
			if (portText.length() > 0) res = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			// 数値でなければ既定のポートを使う
		}
		return res;
	}
	/**
	 * Passing true disables host, port and the test button and shows the connecting label and
	 * icon; false restores them.
	 */
	public final void setEditing(boolean editing) {
		// 接続中は入力を無効にする
		View view = findViewById(R.id.et_host);
		view.setEnabled(editing == false);
		view = findViewById(R.id.et_port);
		view.setEnabled(editing == false);
		
		// テスト実行ボタンの表示を 接続中... / 接続テスト実行 に切り替える
		TextView tv = (TextView)findViewById(R.id.tv_test);
		tv.setText(editing? R.string.s_dialog_connecting : R.string.s_dialog_testconnection);
		tv.setCompoundDrawablesWithIntrinsicBounds(editing? R.drawable.ic_menu_wifi_updown : R.drawable.ic_menu_wifi, 0 , 0, 0);
		tv.setEnabled(editing == false);
	}
	
	/**
	 * WsAddress(null) only sets defaults, since parse returns early on null; both fields are then
	 * replaced from the inputs.
	 */
	public WsAddress getAnmWs() {
		WsAddress ws = new WsAddress(null);
		ws.host = getURLHostName();
		ws.port = readPort();
		return ws;
	}
	public int getPortNumber() {
		return readPort();
	}

    /**
     * A host containing a colon is treated as IPv6: each % becomes %25 and the result is
     * bracketed, so fe80::1%wlan0 becomes [fe80::1%25wlan0].
     */
    public String getURLHostName() {
        String strIp = ((EditText)findViewById(R.id.et_host)).getText().toString().trim();
        if (strIp != null && strIp.length() >  0 && strIp.contains(":")) {
			strIp = "[" + strIp.replace("%", "%25") + "]";
		}
		return strIp;
	}

}
