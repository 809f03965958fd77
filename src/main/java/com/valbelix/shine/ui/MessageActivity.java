/*
 * Shows the user's message feed in a pull-to-refresh list and lets them share a tapped item to
 * WeChat. The activity only sets the title, initializes ShareManager and installs FragmentMessage.
 * The fragment runs MessageListTask for refresh and paging and ShareTask for details; each is
 * guarded so only one of its kind runs, and the listener objects that receive the fragment call
 * back into it. ShareSDK share results are posted to a Handler and shown as toasts. MessageAdapter
 * lays out each row and trims the sender's nickname so that the name and message fit a width
 * derived from the screen.
 */
package com.valbelix.shine.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbelix.lib.activity.CommonBaseFragment;
import com.valbelix.lib.util.DateUtils;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.Logger;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.adapter.ViewHolderAdapter;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.task.MessageListTask;
import com.valbelix.shine.task.ShareTask;
import com.valbelix.shine.type.FeedItem;
import com.valbelix.shine.type.ShareContent;
import com.valbelix.shine.ui.view.CircleImageView;
import com.valbelix.shine.ui.view.ListFootView;
import com.valbelix.shine.ui.view.TitleView;
import com.valbelix.shine.util.ImageLoaderHelper;
import com.valbelix.shine.util.StringUtils;

import java.util.HashMap;

public class MessageActivity extends BaseFragmentActivity {
	
	TitleView titleView;
	FragmentMessage fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_content);
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setBackgroundResource(R.color.bg_color);
		titleView.setTitle(R.string.title_message);
		
		ShareManager.getInstance().init(this);
		
		fragment = new FragmentMessage();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container_id, fragment)
			.commit();
	}
	
	public static class FragmentMessage extends CommonBaseFragment implements AdapterView.OnItemClickListener, 
		Handler.Callback, PlatformActionListener{
		/**
		 * Set to the host activity in onCreate and used by the views and tasks created later, so
		 * onCreateContentView relies on onCreate having run first.
		 */
		Context context;
		
		Handler handler;
		PullToRefreshListView refreshListView;
		ListView listView;
		MessageAdapter adapter;
		ListFootView footView;
		
		ProgressDialog progressDialog;
		MessageListTask refreshTask;
		ShareTask detailTask;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = getActivity();
			handler = new Handler(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions include the refreshable list's header views, so the header count is
			// subtracted to get the adapter index. A null item, or one of type 10, opens no share
			// dialog.
			FeedItem feed = (FeedItem) adapter.getItem(position - listView.getHeaderViewsCount());
			if(feed == null || feed.type == 10)
				return;
			showShareDialog(feed.shine.hash);
		}
		
		@Override
		public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.layout_pulltorefresh_listview, container, false);
			refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_view);
			listView = refreshListView.getRefreshableView();
			refreshListView.setOnRefreshListener(new MessagePullRefreshListener(this));
			refreshListView.setOnScrollListener(new MessageScrollListener(this));
			
			footView = new ListFootView(context);
			listView.addFooterView(footView);
			
			adapter = new MessageAdapter(context);
			refreshListView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			// The runnable runs 300ms after the view is created, once the list and adapter are
			// attached.
			refreshListView.postDelayed(new MessageStopRefreshRunnable(this), 300);
			
			return view;
		}
		
		public void refreshMessages() {
			if(refreshTask == null || !refreshTask.isRunning()) {
				// A refresh always asks from the top, with -1 as the cursor.
				refreshTask = new MessageListTask(context, -1);
				refreshTask.setListener(new MessageLoadListener(this));
				refreshTask.execute(new Void[0]);
			}
		}
		
		public void loadMore() {
			// Refresh and load-more share refreshTask, so a paging request made while a refresh
			// runs is dropped, and the other way round.
			if(refreshTask == null || !refreshTask.isRunning()) {
				FeedItem bottom = (FeedItem) adapter.getLastItem();
				// The cursor is the last item's `last` value, or -1 when the list is empty, which
				// makes loading more on an empty list the same as a refresh.
				refreshTask = new MessageListTask(context, bottom == null ? -1 : bottom.last);
				refreshTask.setListener(new MessageRefreshListener(this));
				refreshTask.execute(new Void[0]);
			}
		}
		
		public void loadDetail(String shineId) {
			// Only one detail task runs at a time; later requests are ignored until it finishes.
			if(detailTask == null || !detailTask.isRunning()) {
				detailTask = new ShareTask(context, shineId);
				detailTask.setListener(new MessageCreateListener(this));
				detailTask.execute(new Void[0]);
			}
		}
		
		/**
		 * The send button hands shineId to MessageDeleteConfirmListener together with this
		 * fragment; the cancel button only closes the dialog.
		 */
		public void showShareDialog(final String shineId) {
			new AlertDialog.Builder(context)
				.setMessage(R.string.dialog_message_share_content)
				.setPositiveButton(R.string.dialog_message_share_btn_send, new MessageDeleteConfirmListener(this, shineId))
				.setNegativeButton(R.string.dialog_message_share_btn_cancel, null)
				.create()
				.show();
		}
		
		/**
		 * Sends the content as a WeChat webpage card built from the title, description, link and
		 * image; the result comes back through the three callbacks below.
		 */
		public void share(ShareContent shareContent) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.title = shareContent.title;
			sp.text = shareContent.desc;
			sp.url = shareContent.url;
			sp.imageUrl = shareContent.imageUrl;
			sp.shareType = Platform.SHARE_WEBPAGE;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.share(sp);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Logger.logDebug("========分享成功=========");
			// Codes must match handleMessage: 1 is success, 2 is cancel and 3 is error.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Logger.logDebug("========分享失败=========");
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Logger.logDebug("========分享取消=========");
			handler.sendEmptyMessage(2);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, "分享成功");
				break;
			case 2:
				ToastUtil.showToast(context, "分享取消");
				break;
			case 3:
				ToastUtil.showToast(context, "分享失败");
				break;
			}
			return false;
		}
	}
	
	static class MessageAdapter extends ViewHolderAdapter {

		/**
		 * Text width for type 10 rows is the screen width minus 122dp; imageTextWidth, used for
		 * all other types, is 43dp narrower.
		 */
		int plainTextWidth;
		int imageTextWidth;
		
		Paint paint;
		
		public MessageAdapter(Context context) {
			super(context);
			paint = new Paint();
			// Measurements match the drawn text only if the row text also uses the txt_medium
			// size.
			paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.txt_medium));
			plainTextWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dipToPx(context, 122.0F);
			imageTextWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dipToPx(context, 165.0F);
		}
		
		@Override
		public View createView(ViewGroup parent, Object holder) {
			return inflateItemView(parent, (ViewHolder)holder);
		}

		@Override
		public void bindView(int position, Object data, Object holder) {
			bindItem(position, (FeedItem) data, (ViewHolder)holder);
		}
		
		@Override
		public Object createViewHolder() {
			return newHolder();
		}

		public View inflateItemView(ViewGroup parent, ViewHolder holder) {
			View view = inflater.inflate(R.layout.item_message, parent, false);
			holder.avatar = (CircleImageView) view.findViewById(R.id.item_message_user_icon);
			holder.content = (TextView) view.findViewById(R.id.item_message_content);
			holder.time = (TextView) view.findViewById(R.id.item_message_time);
			holder.image = (ImageView) view.findViewById(R.id.item_message_image);
			holder.sendIcon = (ImageView) view.findViewById(R.id.item_message_send);
			return view;
		}
		
		public void bindItem(int position, FeedItem feed, ViewHolder holder) {
			ImageLoaderHelper.displayImage(feed.user.headImgUrl, holder.avatar);
			holder.content.setText(buildContentText(feed));
			// createTime is in seconds; multiplying by the long 1000L gives milliseconds without
			// int overflow.
			holder.time.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm", feed.createTime * 1000L));
			ImageLoaderHelper.displayImage(feed.shine.imageUrl, holder.image);
			// Type 11 rows show the send icon and also draw their message text in the normal
			// colour instead of grey.
			if(feed.type == 11) {
				holder.sendIcon.setVisibility(View.VISIBLE);
			} else {
				holder.sendIcon.setVisibility(View.GONE);
			}
		}
		
		public CharSequence buildContentText(FeedItem feed) {
			int widthLimit;
			if(feed.type == 10) {
				widthLimit = plainTextWidth;
			} else {
				widthLimit = imageTextWidth;
			}
			String name = feed.user.nickname;
			String message = feed.message;
			// 整行超出宽度时截断昵称，保留消息内容
			float width = paint.measureText(name + " " + message);
			// If the name, a space and the message fit together, the name is kept whole.
			if(width > widthLimit) {
				width = paint.measureText(message);
				// If the message alone fills the width, the name is cut to 5 characters whatever
				// room is left.
				if(width >= widthLimit) {
					name = StringUtils.ellipsize(name, 5);
				} else {
					float nameWidth = paint.measureText(name + " ");
					float remainingWidth = widthLimit - width;
					// Gives the name the share of characters that fits the leftover width, less
					// one. For example, with a 600px limit, a 400px message and a 300px "name " of
					// 10 characters, (200 × 10 / 300) − 1 = 5. Results below 5 or longer than the
					// name fall back to 5.
					int length = (int) (remainingWidth * name.length() / nameWidth) - 1;
					if(length < 5 || length > name.length())
						name = StringUtils.ellipsize(name, 5);
					else
						name = StringUtils.ellipsize(name, length);
				}
			}
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(name);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_normal)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			// The message span starts after the name and the single space between them.
			int start = name.length() + 1;
			builder.append(message);
			builder.setSpan(new ForegroundColorSpan(context.getResources().
					getColor(feed.type == 11 ? R.color.text_normal : R.color.grey_color)),
					start, message.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		}
		
		public ViewHolder newHolder() {
			return new ViewHolder();
		}
	}
	
	/**
	 * Fields are looked up once per row view in inflateItemView and then reused by bindItem each
	 * time the row is recycled.
	 */
	static class ViewHolder {
		//头像
		public CircleImageView avatar;
		//内容
		public TextView content;
		//时间
		public TextView time;
		//图片
		public ImageView image;
		//右下角的标志
		public ImageView sendIcon;
	}
}
