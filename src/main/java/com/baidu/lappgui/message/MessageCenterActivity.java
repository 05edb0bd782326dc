/*
 * Shows stored push messages for subscribed light apps in a list, newest first, and lets the user
 * open a message, delete one or clear them all. Messages are loaded from PushController on a
 * worker thread. Each gets the logo URL of its subscribed app, and the list is sorted by
 * descending time and handed to the list view on the UI thread. While the activity is resumed, a
 * broadcast receiver puts newly arrived messages at the front. The adapter reads the shared
 * mPushMsgItemList, shows or hides the empty view in getCount, and fetches each logo through
 * ImageLoader, caching the bitmap on the message.
 */
package com.baidu.lappgui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.LightAppManager;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.data.PushMessageEntity;
import com.baidu.lappgui.data.SubscribeAppEntity;
import com.baidu.lappgui.loader.ImageLoader;
import com.baidu.lappgui.toolbar.ToolbarEventController;
import com.baidu.lappgui.ui.BdActionBar;
import com.baidu.lappgui.ui.RoundRectImageView;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;
import com.baidu.sumeru.lightapp.receiver.BroadcastReceiverBase;
import com.baidu.sumeru.lightapp.receiver.BroadcastReceiverUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表和基础操作
 *
 */
public class MessageCenterActivity extends RuntimeActivityBase 
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "MessageCenterActivity";

	/**
	 * Name of a file under Constants.LAPP_ROOT_PATH that deleteAll removes after all messages are
	 * cleared from storage.
	 */
	private static final String NOTI_FILE_NAME = "notimap";

	private ListView mMsgListView;
	private View mEmptyView;
	private RuntimeDialog mDialog;

	private PushMsgAdapter mAdapter;
	/**
	 * Adapter data with the newest message at index 0; the loader thread adds to it only through
	 * runOnUiThread.
	 */
	private ArrayList<PushMessageEntity> mPushMsgItemList = new ArrayList<PushMessageEntity>();

	/**
	 * Corner size and icon edge in pixels, read from dimension resources in onCreate before any
	 * row is built.
	 */
	private int mSiteRoundSize = 0;
	private int mIconSize = 0;
	
	//接收push消息
	private BroadcastReceiverBase mMsgReceiver = new BroadcastReceiverBase() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			GuiLog.d(TAG, "mMsgReceiver::onReceive:" + action + ";intent=" + intent);
			// Only the new-message action is handled; its string extra is parsed into a message by
			// PushMessageEntity.instanceFromBroadcast.
			if ("com.baidu.android.push.lightapp.NEWMSG".equals(action)) {
				try {
					String value = intent.getStringExtra("com.baidu.android.push.lightapp.NEWMSG.EXTRA");
					GuiLog.d(TAG, "value=" + value);
					PushMessageEntity pushMsgItem = PushMessageEntity.instanceFromBroadcast(value);
					GuiLog.d(TAG, "pushMsgItem=" + pushMsgItem.toString());
					if (null != pushMsgItem) {
						SubscribeAppEntity site = PushController.getInstance().getSubscribeAppinfoByAppid(pushMsgItem.appid);
						if (site != null) {
							pushMsgItem.logoUrl = site.appLogo_Src;
						}
						// Inserting at index 0 keeps newest-first order without sorting again; any
						// exception from parsing or lookup is only printed, so that broadcast is
						// dropped.
						mPushMsgItemList.add(0, pushMsgItem);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The no-title window feature must be requested before any content is set, so it comes
		// ahead of super.onCreate and setContentView.
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		mSiteRoundSize = getResources().getDimensionPixelSize(ResHelper.getDimenByName("runtime_msg_icon_round_size"));
		mIconSize = getResources().getDimensionPixelSize(ResHelper.getDimenByName("runtime_msg_icon_size"));

		super.setContentView(ResHelper.getLayoutByName("runtime_message_center"));

		BdActionBar titleBar = (BdActionBar)getActivity().findViewById(ResHelper.getIdByName("runtime_msgcenter_titleBar"));
		// The right zone asks to clear every message; the left zone just closes the activity.
		titleBar.setOnRightZoneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAll();
			}
		});
		titleBar.setOnLeftZoneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mAdapter = new PushMsgAdapter(getActivity());

		mMsgListView = (ListView)getActivity().findViewById(ResHelper.getIdByName("runtime_pushmsg_listview"));
		mMsgListView.setOnItemClickListener(this);
		mMsgListView.setOnItemLongClickListener(this);

		mMsgListView.setDivider(getActivity().getResources().getDrawable(ResHelper.getDrawableByName("runtime_message_list_line")));
		// A transparent cache colour hint keeps the list from drawing a solid background behind
		// rows while scrolling.
		mMsgListView.setCacheColorHint(0);

		mEmptyView = getActivity().findViewById(ResHelper.getIdByName("runtime_msgcenter_empty"));
		// Hidden until data arrives; getCount shows it again when the list turns out empty.
		mEmptyView.setVisibility(View.GONE);
		initData();
	}

	/**
	 * Reads messages from PushController off the UI thread; a thrown exception or null result
	 * becomes an empty list, so the empty view still appears once the adapter is set.
	 */
	private void initData() {
		Utility.newThread(new Runnable() {
			@Override
			public void run() {
				List<PushMessageEntity> pushMsgList = null;
				try {
					pushMsgList = PushController.getInstance().getAllMessages();
				} catch (Exception e) {					
					e.printStackTrace();
				}
				if (pushMsgList == null) {
					pushMsgList = new ArrayList<PushMessageEntity>();
				}				
				final ArrayList<PushMessageEntity> loadedList = new ArrayList<PushMessageEntity>();
				for (PushMessageEntity pushMsgItem : pushMsgList) {
					String appid = pushMsgItem.appid;
					SubscribeAppEntity lappInfo = PushController.getInstance().getSubscribeAppinfoByAppid(appid);
					if (lappInfo != null ) {
						pushMsgItem.logoUrl = lappInfo.appLogo_Src;
					} 
					loadedList.add(pushMsgItem);
				}

				// Example: times 100 and 200 give compare(100, 200) = 1, so the message at 200
				// sorts first; explicit comparisons instead of subtraction cannot overflow.
				if (loadedList.size()  > 0) {
					Collections.sort(loadedList, new Comparator<PushMessageEntity>() {
						@Override
						public int compare(PushMessageEntity lhs, PushMessageEntity rhs) {
							// 按时间倒序
							return rhs.time > lhs.time ? 1 : (rhs.time < lhs.time ? -1 : 0);
						}
					});
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter is attached only after loading, so the list first shows with
						// its full data and getCount runs against the loaded size.
						mPushMsgItemList.addAll(loadedList);
						mMsgListView.setAdapter(mAdapter);
					}
				});

			}
		}, "get messages").start();

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.baidu.android.push.lightapp.NEWMSG");
		// The receiver is registered only between onResume and onPause, so messages arriving while
		// paused are not added here and show up only when onCreate loads again.
		BroadcastReceiverUtils.registerReceiver(getActivity(), mMsgReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		BroadcastReceiverUtils.unregisterReceiver(getActivity(), mMsgReceiver);
	}

	@Override
	public void onDestroy() {
		Utility.writeFlagToFile();
		super.onDestroy();
	}

	/**
	 * Any dialog still showing is dismissed first so one confirmation is on screen at a time; on
	 * confirm, the list, the notimap file and the view are cleared only if PushController reports
	 * the stored messages were cleared.
	 */
	private void deleteAll() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new RuntimeDialog(getActivity());
		mDialog.setTitle(ResHelper.getStringByName("runtime_titlebar_message_center"));
		mDialog.setMessage(ResHelper.getStringByName("runtime_push_item_clear_all_msg"));
		mDialog.setNegativeButton(ResHelper.getStringByName("runtime_cancel"), null);
		mDialog.setPositiveButton(ResHelper.getStringByName("runtime_push_item_clear_all"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 消除消息
						boolean ret = PushController.getInstance().clearPushMsgs();
						if (ret) {
							mPushMsgItemList.clear();
							File file = new File(Constants.LAPP_ROOT_PATH);
							if (file.exists()) {
								File channelFile = new File(file,NOTI_FILE_NAME);
								channelFile.delete();
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				
		});
		mDialog.show();
	}

	/**
	 * Child views of a row, kept as the row's tag so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public RoundRectImageView iconView;	// 图标
		public TextView titleView;// Title
		public TextView descView;	// 内容
		public TextView timeView;
		public Button deleteView;
		public View deleteInnerWrapper; // button父容器，不含其他item
		public View deleteWrapper; // button父容器
		public ImageView dotView; //点
	}

	private class PushMsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PushMsgAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Besides the count, this toggles the empty view; the list calls it on every data
			// change, which keeps the placeholder in step with the list.
			int size = mPushMsgItemList.size();
			if (mEmptyView != null) {
				if (size == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}
			return size;
		}


		@Override
		public Object getItem(int position) {
			return mPushMsgItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(ResHelper.getLayoutByName("runtime_message_center_item"), null);
				holder = new ViewHolder();
				
				holder.iconView = (RoundRectImageView)convertView.findViewById(ResHelper.getIdByName("runtime_pushitem_icon"));
				holder.iconView.setIconSize(mIconSize, mIconSize);
				holder.iconView.setRoundRect(mSiteRoundSize, mSiteRoundSize);
				// Shadow with a blur of 3 and an offset of 1 down, in black at alpha 102 of 255
				// (about 40%).
				holder.iconView.setShadowLayer(3.0F, 0.0F, 1.0F, Color.argb(102, 0, 0, 0));
				
				holder.titleView = (TextView)convertView.findViewById(ResHelper.getIdByName("runtime_pushitem_title"));
				holder.descView = (TextView)convertView.findViewById(ResHelper.getIdByName("runtime_pushitem_desc"));
				holder.timeView = (TextView)convertView.findViewById(ResHelper.getIdByName("runtime_pushitem_updateTime"));
				holder.deleteView = (Button)convertView.findViewById(ResHelper.getIdByName("runtime_pushitem_delete_button"));
				holder.dotView = (ImageView) convertView.findViewById(ResHelper.getIdByName("runtime_new_msg_dot"));
				holder.deleteWrapper = convertView.findViewById(ResHelper.getIdByName("runtime_delete_button_wrapper"));
				holder.deleteInnerWrapper = convertView.findViewById(ResHelper.getIdByName("runtime_delete_inner_wrapper"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PushMessageEntity data = mPushMsgItemList.get(position);
			if (data != null) {
				holder.iconView.setImageBitmap(data.icon);
				// The tag holds the logo URL this row now expects; the image callback applies a
				// bitmap only if its URL still matches, so a recycled row never shows another
				// message's icon.
				holder.iconView.setTag(data.logoUrl);
				holder.titleView.setText(data.title);
				holder.descView.setText(data.content);
				// markDeleted is set by a long press and reveals the delete button;
				// bringChildToFront lifts the inner wrapper above its sibling views.
				if (data.markDeleted) {
					holder.deleteWrapper.setVisibility(View.VISIBLE);
					holder.deleteInnerWrapper.setVisibility(View.VISIBLE);
					holder.deleteInnerWrapper.getParent().bringChildToFront(holder.deleteInnerWrapper);
				} else {
					holder.deleteWrapper.setVisibility(View.GONE);
					holder.deleteInnerWrapper.setVisibility(View.GONE);
				}
				boolean visited = data.isReaded();
				if (visited) {
					holder.dotView.setVisibility(View.INVISIBLE);
				} else{
					holder.dotView.setVisibility(View.VISIBLE);
				}
				holder.timeView.setText(Utility.getReadableDate(data.time));

				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Deletes the stored message by msgid; only on success is the entity
						// captured at bind time removed from the list and the view refreshed.
						boolean ret = PushController.getInstance().deletePushMsg(data.msgid);
						if (ret) {
							mPushMsgItemList.remove(data);
							mAdapter.notifyDataSetChanged();
						}
					}
				});

				final ViewHolder itemHolder = holder;
				ImageLoader.OnGetBitmapListener listener = new ImageLoader.OnGetBitmapListener() {
					public void onGetBitmap(final String url, Object tag, final Bitmap bitmap) {
						Runnable runnable = new Runnable() {
							public void run() {
								GuiLog.d(TAG, "url is " + url + " bitmap is " + (bitmap == null ? " null" : " not null"));
								// A null or empty tag means this row already applied its icon or
								// has no logo URL, so a late result is ignored.
								if (itemHolder.iconView.getTag() == null || itemHolder.iconView.getTag().equals("")) {
									return;
								}
								GuiLog.d(TAG, "tag is " + itemHolder.iconView.getTag());
								if (url.equals((String)itemHolder.iconView.getTag())){
									itemHolder.iconView.setTag(null);
									if (bitmap != null) {
										itemHolder.iconView.setImageBitmap(bitmap);
										// Caching the bitmap on the message makes
										// getSiteDataForPushMsg skip the download the next time
										// the row is bound, because it only fetches when icon is
										// null.
										data.icon = bitmap;
									}
								}
							};
						};
						getActivity().runOnUiThread(runnable);
					}

					@Override
					public void onError(String url, Object tag) {
						GuiLog.d(TAG, "error: url is " + url + " tag is " + tag);
					}
				};
				// On first binding the icon is still null, so this sets the default bitmap on the
				// message and starts the download; the next line then shows that default.
				getSiteDataForPushMsg(data, listener, null);
				holder.iconView.setImageBitmap(data.icon);
			}
			return convertView;
		}
	}

	/**
	 * 获取推送消息中轻应用的信息
	 */
	private void getSiteDataForPushMsg(final PushMessageEntity item, ImageLoader.OnGetBitmapListener listener, LightAppInfo currSite) {
		// Does nothing once an icon is cached. Otherwise it assigns the default drawable's bitmap
		// at once and, given a listener and a non-empty logoUrl, asks ImageLoader for the real
		// logo, which arrives later through the listener.
		if (item.icon == null) {
			BitmapDrawable iconDraw = (BitmapDrawable)(getResources().getDrawable(ResHelper.getDrawableByName("runtime_message_default_icon")));
			item.icon = iconDraw.getBitmap();
			if (listener != null) {
				if (!TextUtils.isEmpty(item.logoUrl) ) {
					ImageLoader.getInstance(getActivity()).getBitmap(item.logoUrl, listener, null, false);
				}
			}
		}
	}

	/**
	 * item单击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so the header count is subtracted to index
		// mPushMsgItemList.
		PushMessageEntity pushMsgItem = mPushMsgItemList.get(position - mMsgListView.getHeaderViewsCount());
		if (pushMsgItem != null) {
			GuiLog.d(TAG, "item=" + pushMsgItem.toString());
			//标记消息已读
			PushController.getInstance().setMsgRead(pushMsgItem.msgid);
			if (!TextUtils.isEmpty(pushMsgItem.link)) {
				String hookLink;
				// A link without a '?' gets '?msg_from_type=runtime_push_msg&ref_id=' plus the
				// package name; one that already has a query gets the same text starting with '&'
				// instead.
				if (pushMsgItem.link.indexOf("?")==-1) {
					hookLink = 	pushMsgItem.link + "?msg_from_type=runtime_push_msg&ref_id=" + getActivity().getPackageName();	
				} else {
					hookLink = pushMsgItem.link + "&msg_from_type=runtime_push_msg&ref_id=" + getActivity().getPackageName();
				}
				GuiLog.d(TAG, "start:" + hookLink);
				LightAppManager.getInstance(getActivity().getApplicationContext()).startLightApp(Utility.fixUrl(hookLink), false);
				//统计用户手机端来源
				ToolbarEventController.setAppCallFrom(2);
				// The activity closes only for messages with a link; a message without one is just
				// marked read and the list stays open.
				getActivity().finish();
			}
		}
	}

	/**
	 * item长按事件，支持删除
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition already accounts for headers; returning true consumes the long press
		// so no item click follows it.
		PushMessageEntity data = (PushMessageEntity)parent.getItemAtPosition(position);
		if (data != null) {
			data.markDeleted = true;
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}
}
