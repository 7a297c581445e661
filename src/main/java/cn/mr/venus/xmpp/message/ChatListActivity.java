/*
 * Shows the stored chat history with one contact and sends new messages through the XMPP service.
 * initData parses the contact and the local user from JSON, and initView and initListener wire the
 * views. initChatAdapter then queries the contact's stored messages asynchronously; when the query
 * completes, the list is wrapped in a ChatListAdapter and a content observer is registered, so
 * every later table change reloads the whole list. Sending goes through the Smackable binder,
 * which is bound while the window has focus and unbound when it loses focus.
 */
package cn.mr.venus.xmpp.message;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.xmpp.core.Smackable;
import cn.mr.venus.xmpp.core.XMPPService;
import cn.mr.venus.xmpp.storage.XMPPMessageProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 立即答疑聊天页面(当前用户立即答疑通道)
 */
public class ChatListActivity extends BaseVenusActivity implements View.OnClickListener {

	private Button mBtnAdvance;
	private Button mBtnBack;
	private Button mBtnSendMsg;

	private EditText mEtMsg;

	private ListView mLvMsgs;

	private TextView mTvName;

	/**
	 * Binder proxy to XMPPService. It is null until onServiceConnected runs and becomes null again
	 * after a disconnect, so callers must check it first.
	 */
	private Smackable smackable;

	private ChatListAdapter mChatAdapter = null;
	/**
	 * A single list instance shared with the adapter. Both the initial query and MessageObserver
	 * fill it in place rather than replacing it.
	 */
	private List<XMPPMessage> mListMsgs = null;

	// 监听数据库表xmppmessage变化
	private ContentObserver mMessageObserver;

	// 用户和咨询者信息
	// 用户信息（当前咨询者）
	private MobileLoginUserDto chatUser;

	private MobileLoginUserDto myUser;

	/**
	 * Set in onDestroy so that a query finishing after the activity is gone does not register an
	 * observer that would never be unregistered.
	 */
	private boolean mDestroyed;

	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

			smackable = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			smackable = Smackable.Stub.asInterface(service);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chatlist);
		super.onCreate(savedInstanceState);

		// Order matters: initView reads chatUser, which initData sets. initChatAdapter's callback
		// uses mLvMsgs, which initView sets.
		initData();
		initView();
		initListener();
		initChatAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;

		// 退出当前页面并解除数据库监听的订阅关系
		if (mMessageObserver != null) {
			getContentResolver().unregisterContentObserver(mMessageObserver);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Binding follows window focus, so the service is rebound each time focus returns.
		// smackable can stay null for a moment until onServiceConnected fires.
		if (hasFocus) {
			bindSmackable();
		} else {
			unbindSmackable();
		}
	}

	private void bindSmackable() {
		Intent intent = new Intent(getApplicationContext(), XMPPService.class);
		intent.setAction(Smackable.class.getName());
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindSmackable() {
		unbindService(mConnection);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mListMsgs = new ArrayList<XMPPMessage>();

		// The contact arrives as a JSON string extra. A missing extra, or one that parses to null,
		// falls back to a placeholder contact with id "user1".
		String chatContext = getIntent().getStringExtra("context_value");
		Log.i("thom", "bv " + chatContext);

		Gson gson = new Gson();
		chatUser = gson.fromJson(chatContext, MobileLoginUserDto.class);
		if (chatUser == null) {
			chatUser = new MobileLoginUserDto();
			chatUser.setUserId("user1");
			chatUser.setName("test");
		}

		// The local user comes from the "UserInfo" entry kept by StorageTableDao. If nothing
		// usable is stored, a placeholder with id "222" is used.
		myUser = gson.fromJson(StorageTableDao.getInstance().queryData(
				"UserInfo"), MobileLoginUserDto.class);
		if (myUser == null) {
			myUser = new MobileLoginUserDto();
			myUser.setUserId("222");
		}
	}

	/**
	 * 初始化聊天适配器，异步调用
	 */
	private void initChatAdapter() {
		// Rows are filtered on uid equal to the contact's id, so only this conversation is loaded.
		String[] selectionArgs = { chatUser != null ? chatUser.getUserId()
				: "user1" };
		new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				// The callback runs on the thread that created the handler, here the UI thread, so
				// it may touch views and mListMsgs directly.
				super.onQueryComplete(token, cookie, cursor);
				if (cursor != null) {
					while (cursor.moveToNext()) {

						XMPPMessage msg = new XMPPMessage();
						msg.setBody(cursor.getString(cursor
								.getColumnIndex("body")));
						msg.setUid(cursor.getString(cursor
								.getColumnIndex("uid")));
						msg.setUname(cursor.getString(cursor
								.getColumnIndex("uname")));
						msg.setDirection((byte) cursor.getInt(cursor
								.getColumnIndex("direction")));
						msg.setDateFrom(cursor.getString(cursor
								.getColumnIndex("dateFrom")));
						mListMsgs.add(msg);
					}
					cursor.close();
				}
				// The adapter shares mListMsgs, so rows that MessageObserver loads show up after
				// notifyDataSetChanged. It is built even when the cursor is null, leaving the list
				// empty.
				mChatAdapter = new ChatListAdapter(ChatListActivity.this,
						mListMsgs);
				mLvMsgs.setAdapter(mChatAdapter);
				mLvMsgs.setSelection(mLvMsgs.getCount() - 1);

				if (mDestroyed) {
					return;
				}
				// 监听数据库该表数据的变化,并实现更新一条数据就更新当前设置
				mMessageObserver = new MessageObserver();
				// Passing true for notifyForDescendants means that changes to any URI under
				// CONTENT_URI also trigger onChange.
				getContentResolver().registerContentObserver(
						XMPPMessageProvider.CONTENT_URI, true,
						mMessageObserver);
			}

		}.startQuery(0, null, XMPPMessageProvider.CONTENT_URI, null,
				"uid = ?", selectionArgs, null);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 高级功能按钮
		mBtnAdvance = (Button) findViewById(R.id.acl_btn_advance);
		mBtnBack = (Button) findViewById(R.id.acl_btn_back);
		mBtnSendMsg = (Button) findViewById(R.id.acl_btn_send);
		// 消息体
		mEtMsg = (EditText) findViewById(R.id.acl_et_msgconcent);
		mLvMsgs = (ListView) findViewById(R.id.acl_lv_chat);
		// 当前聊天着名称
		mTvName = (TextView) findViewById(R.id.acl_tv_name);
		mTvName.setText(chatUser.getName());
	}

	/**
	 * 设置事件监听
	 */
	private void initListener() {
		mBtnSendMsg.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnAdvance.setOnClickListener(this);

		mEtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Works like a hint. When the field loses focus while empty, it shows the
				// chat_et_msg text; when it gains focus while still showing that text, the field
				// is cleared.
				EditText et = ((EditText) v);
				if (!hasFocus) {
					if (et.length() == 0) {
						et.setText(R.string.chat_et_msg);
					}
				} else if (et.getText().toString().equals(getString(R.string.chat_et_msg))) {
					et.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击高级按钮事件
		case R.id.acl_btn_advance:
			break;
		// 点击发送消息事件
		case R.id.acl_btn_send:
			String content = mEtMsg.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "您还没有填写信息呢...", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			XMPPMessage message = new XMPPMessage(chatUser.getUserId(),
					myUser.getName(), content, (byte) 0);
			message.setDateFrom(new Date());
			// If the service is not bound yet, the message is dropped and the typed text stays in
			// the box, because this return comes before the clear.
			if (smackable == null) {
				return;
			}
			try {
				// On a RemoteException the stack trace is printed and the box is still cleared
				// below.
				smackable.sendMessage(message);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			mEtMsg.setText("");
			break;
		case R.id.acl_btn_back:
			finish();
			break;

		}
	}

	/**
	 * 表数据变化时重新加载消息
	 */
	class MessageObserver extends ContentObserver {

		public MessageObserver() {
			// new Handler() attaches to the current thread's looper. The observer is built in
			// onQueryComplete on the UI thread, so onChange also runs there and may update the
			// ListView.
			super(new Handler());
		}

		public MessageObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String[] selectionArgs = { chatUser != null ? chatUser.getUserId()
					: "user1" };
			// Rows are sorted ascending by dateFrom, and the whole list is reloaded on every
			// notification.
			Cursor cursor = getContentResolver().query(
					XMPPMessageProvider.CONTENT_URI, null,
					"uid = ?", selectionArgs,
					"dateFrom");
			// The list is cleared and refilled on every change, and the query runs synchronously
			// on this thread.
			mListMsgs.clear();
			while (cursor.moveToNext()) {

				XMPPMessage msg = new XMPPMessage();
				msg.setBody(cursor.getString(cursor
						.getColumnIndex("body")));
				msg.setUid(cursor.getString(cursor
						.getColumnIndex("uid")));
				msg.setUname(cursor.getString(cursor
						.getColumnIndex("uname")));
				msg.setDirection((byte) cursor.getInt(cursor
						.getColumnIndex("direction")));
				msg.setDateFrom(cursor.getString(cursor
						.getColumnIndex("dateFrom")));
				mListMsgs.add(msg);
			}
			cursor.close();

			// notifyDataSetChanged is enough because the adapter holds this same mListMsgs
			// instance.
			mChatAdapter.notifyDataSetChanged();
			mLvMsgs.setSelection(mLvMsgs.getCount() - 1);
		}
	}

}
